package app.fragments;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.model.EventTypeCategory;

import app.util.SqlCursorLoader;
import app.util.ViewUtil;

/**
 * The index categories (event type categories) of one level, with an "All" row; a category opens
 * its subcategories, or the index list below the last level.
 */
public class SerialsFragment extends BaseAdListFragment {

    @Override
    protected Class getDefaultClass() {
        return IndexListFragment.class;
    }

    @Override
    protected String getScopeKey() {
        return "index_category";
    }

    @Override
    protected SqlCursorLoader createCursorLoader(long topFilter, long parentRef, String nameFilter, boolean onlyFavorites) {
        return EventTypeCategory.buildCategoryCursor(getActivity(), topFilter, parentRef, true, nameFilter);
    }

    @Override
    protected Drawable getEmptyDrawable() {
        return ViewUtil.getPlaceholder(getAppContext(), ViewUtil.PlaceholderType.INDEX);
    }

    @Override
    protected Class getFavoriteClass() {
        return getClass();
    }
}
