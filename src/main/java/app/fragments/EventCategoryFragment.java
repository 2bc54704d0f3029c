package app.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.model.EventCategory;

import app.util.SqlCursorLoader;
import app.util.ViewUtil;

import app.screenview.SessionListScreenView;
import app.screenview.ScreenViewTracker;

import app.config.SemanticsStrings;

/**
 * Hiển thị một danh sách các danh mục sự kiện
 */
public class EventCategoryFragment extends BaseAdListFragment
{
    @Override
    protected String getEmptyMessage()
    {
        String msg = super.getEmptyMessage();
        // The base message is passed through the semantics formatter to build the category text.
        return SemanticsStrings.eventCategoryAllCellText(msg);
    }

    @Override
    protected Class getDefaultClass()
    {
        return AgendaListFragment.class;
    }

    @Override
    protected String getScopeKey()
    {
        return "event_category";
    }

    @Override
    protected SqlCursorLoader createCursorLoader(long startDate, long endDate, String query, boolean onlyFavorites)
    {
        return EventCategory.searchEventCategories(getActivity(), startDate, endDate, query, onlyFavorites, null);
    }

    @Override
    protected Drawable getEmptyDrawable()
    {
        return ViewUtil.getPlaceholder(getAppContext(), ViewUtil.PlaceholderType.EVENT);
    }

    @Override
    protected Class getFavoriteClass()
    {
        // Uses the runtime class, so a subclass opens its own type for subcategories.
        return getClass();
    }

  /**
   * Track the screen view for the current navigation
   */
  protected void postSelectedEvent() {
    // Tracked only when there is a navigation and the fragment is still attached. The context is
    // used only for this check.
    if (getNavigation() != null) { // getNavigation can be null
        Context context = getContext();
      if (context != null) {
        ScreenViewTracker.trackScreenView(new SessionListScreenView(getNavigation()));
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Tracked on every resume, including a return from the back stack.
    postSelectedEvent();
  }
}
