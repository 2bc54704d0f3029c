package app.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import androidx.loader.content.Loader;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;

import app.core.ServiceHolder;

import app.data2.EventFavorites;

import app.events2.FavoriteChangeEvent;
import app.events2.ReminderChangeEvent;
import app.events2.ReminderSyncEvent;

import app.res.DrawableResIds;

import app.ui.adapters.EventAdapter;

import com.squareup.otto.Subscribe;

import lists.ListBuilder;

import app.util.SqlCursorLoader;

/**
 * Fragment will display cursor lists in EventAdapters or subclasses.
 * <p>
 * Subclasses can override setupHeader to customize the list header.
 */
public class CursorListFragment3 extends EmptyStateListFragment
{
	/**
	 * reloadData() clears this so the next finished load skips the auto-scroll, and that load sets
	 * it back to true.
	 */
	protected boolean reloadOnCursorChange = true;

	protected View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Ignores clicks made before the list exists and rows without a positive serial.
			final ListView listView = getListView();
			final long serial = EventAdapter.getSerialFromTag(view);

			if(serial > 0 && listView != null)
			{
				selectedPosition = listView.getPositionForView(view);

				// Adjust the selection position for list headers.
				selectedPosition -= listView.getHeaderViewsCount();

				new Event(serial).scheduleLoad();
			}
		}
	};

	@Override
	public void initList()
	{
		super.initList();
		setupHeader(loaderAdapter);
		// The casts below need createCursorListItem to return an EventAdapter; anything else
		// throws ClassCastException.
		this.cursorAdapter = Product.getInstance().createCursorListItem(getActivity(), null,
				itemClickListener);
		((EventAdapter) cursorAdapter).enableReminders();
		((EventAdapter) cursorAdapter).setGroupByDay(true);
		((EventAdapter) cursorAdapter).setCompactDates(false);
		loaderAdapter.addAdapter(cursorAdapter);
		setLoading(false);
		restartLoader();
	}

	@Override
	public Drawable getEmptyIcon()
	{
		return Theme.DrawableBuilder.of(getSafeContext()).setDefaultResource(
				DrawableResIds.emptyListIcon).build();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		super.onLoadFinished(loader, cursor);
		// Scroll to the current event unless this load was triggered by reloadData().
		if(reloadOnCursorChange)
		{
			// Adds the rows the list adapter has beyond the cursor adapter to turn a cursor
			// position into a list position. An event at 5 with 12 list rows and 10 cursor rows
			// scrolls to 7.
			scrollToPosition(Event.findCurrentEventPosition(
					cursor) + getListView().getAdapter().getCount() - cursorAdapter.getCount());
		}
		else
		{
			reloadOnCursorChange = true;
		}
	}

	@Override
	protected SqlCursorLoader createCursorLoader()
	{
		// Grab event type from arguments
		Bundle args = getArguments();
		String[] types = args.getStringArray("type");

		return EventFavorites.getEventsForDevice(Controller.getAppContext(), types);
	}

	/***********************************************************************************************
	 * State selectors
	 **********************************************************************************************/

	/**
	 * Called in response to the ReminderSyncEvent.
	 */
	@Subscribe
	public void onCalendarChange(ReminderSyncEvent event)
	{
		reloadData();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called in response to the ServiceHolder.
	 */
	@Subscribe
	public void onRegistrationStateChanged(ServiceHolder event)
	{
		// Refresh the visible rows
		cursorAdapter.notifyDataSetChanged();
	}

	/**
	 * Called in response to the ReminderChangeEvent.
	 */
	@Subscribe
	public void onReminderChange(ReminderChangeEvent event)
	{
		reloadData();
	}

	/**
	 * Called in response to the FavoriteChangeEvent.
	 */
	@Subscribe
	public void onStatusChange(FavoriteChangeEvent event)
	{
		// Reload the data when favorites are changed on other screens
		reloadData();
	}

	@Override
	protected void reloadData()
	{
		// Skip scrolling to the current event on the next load.
		reloadOnCursorChange = false;
		super.reloadData();
	}

	/**
	 * Subclasses can override to add a list header.
	 */
	protected void setupHeader(ListBuilder listBuilder)
	{
	}
}
