/*
 * Lists events for one feedback tab, pending or completed, chosen by a serializable argument.
 * Loader 0 builds a cursor with Event.selectByIds over the serials that FeedbackStore returns for
 * the tab's answered flag. restartLoader rebuilds that cursor on every resume and on each
 * FeedbackStore.SyncMarker delivered through the Otto subscription. initList creates the
 * EventAdapter through Product, groups its rows by day and adds it to loaderAdapter. Tapping a row
 * reads the event serial from the view's tag and schedules loading that event.
 */
package app.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.FeedbackStore;
import app.res.StringRes;
import app.ui.adapters.EventAdapter;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Event;

import java.util.List;

import com.squareup.otto.Subscribe;

public class FeedbackTabFragment extends CursorListFragment
{
	protected View.OnClickListener itemClickListener = view -> FeedbackTabFragment.openSessionFromView(view);

	private static void openSessionFromView(View view)
	{
		long sessionSerial = EventAdapter.getSerialFromTag(view);
		// Only positive serials lead to a load; a tag yielding zero or a negative value is
		// ignored.
		if (sessionSerial > 0)
		{
			new Event(sessionSerial).scheduleLoad();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
	{
		// Only id 0 is handled; any other id gets a null loader.
		switch (i)
		{
			case 0:
				return createSessionLoader();
		}
		return null;
	}

	@Override
	protected void initList()
	{
		super.initList();

		// create the cursor adapter
		cursorAdapter = createItemAdapter();
		((EventAdapter) cursorAdapter).setShowFavorites(AppConfig.isShowPendingFeedbackFavoriteIcon());
		loaderAdapter.addAdapter(cursorAdapter);

		// set the group by day flag
		((EventAdapter) cursorAdapter).setGroupByDay(true);

		setHasOptionsMenu(false);
	}

	@Override
	public String getEmptyTitle()
	{
		// Only COMPLETED gets the completed text; PENDING, the default, gets the pending text.
		return getTabType() == FeedbackPagerFragment.FeedbackTab.COMPLETED ? getString(StringRes.feedbackCompletedText) : getString(StringRes.feedbackPendingText);
	}

	@Override
	public Drawable getEmptyIcon()
	{
		return null;
	}

	@Override
	public String getEmptyMessage()
	{
		return null;
	}

	@Override
	public CharSequence getTitle()
	{
		return SemanticsStrings.titleListFeedback();
	}

	protected EventAdapter createItemAdapter()
	{
		return Product.getInstance().createCursorItem(getActivity(), null, itemClickListener);
	}

	protected Loader<Cursor> createSessionLoader()
	{
		// The serial list is read when the loader is created, so each restart queries
		// FeedbackStore again; true selects answered events, for the COMPLETED tab.
		List<Long> serials = FeedbackStore.listEventSerialsByAnswer(getTabType() == FeedbackPagerFragment.FeedbackTab.COMPLETED);
		return Event.selectByIds(getAppContext(), serials);
	}

	private FeedbackPagerFragment.FeedbackTab tabType;

	protected FeedbackPagerFragment.FeedbackTab getTabType()
	{
		if (tabType == null)
		{
			// The tab type is cached after the first read; without arguments or without this key
			// the tab falls back to PENDING.
			if (getArguments() != null && getArguments().containsKey("FeedbackViewPager_Fragment.KEY_TAB_TYPE"))
			{
				tabType = (FeedbackPagerFragment.FeedbackTab) getArguments().getSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE");
			}
			else
			{
				tabType = FeedbackPagerFragment.FeedbackTab.PENDING;
			}
		}
		return tabType;
	}

	@Subscribe
	public void onRequiredFeedbackChanged(FeedbackStore.SyncMarker marker)
	{
		restartLoader();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		restartLoader();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	protected void restartLoader()
	{
		// Discards the current loader 0 and calls onCreateLoader again, which rereads the serials.
		LoaderManager.getInstance(this).restartLoader(0, null, this);
	}
}
