/*
 * Shows one date-sorted list that mixes favorite events read from a cursor (loader 10) with
 * meetings from an item loader, and inserts a header row for each day. Each source keeps its own
 * bucket in itemsByType; on reload the bucket is refilled, and its old and new contents are handed
 * to a computation-pool task. That task swaps them in allItems, rebuilds day headers, sorts, and
 * posts a copy into displayItems on the list view's thread. onCreate must run first because it
 * creates the buckets, the data source and the cursor helper. Favorite, reminder and sync events
 * restart loader 10; list changes restart the meeting loader.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.squareup.otto.Subscribe;
import app.core.ThreadPools;
import app.data2.EventFavorites;
import app.events2.DateHeaderItem;
import app.events2.EventFavoriteListItem;
import app.events2.FavoriteChangeEvent;
import events.ListsChangedEvent;
import app.events2.MeetingListItem;
import app.events2.ReminderChangeEvent;
import app.events2.ReminderSyncEvent;
import app.interfaces.ListItem2;
import app.res.LayoutIds;
import app.ui.ItemCursorLoader;
import app.ui.adapters.EventAdapter;
import app.ui.adapters.ItemArrayAdapter;
import app.util.DateUtil;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Meeting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CalendarListFragment extends AdListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Master list written from computation-pool threads; replaceItems is synchronized so only one
     * rebuild changes it at a time.
     */
    private final List<ListItem2> allItems = new Vector<>();

    /* current items of each item type */
    private Map<Class, Vector<ListItem2>> itemsByType = new HashMap<>();

    /**
     * Backing list of the adapter; changed only inside refreshDisplay, which is posted to the list
     * view.
     */
    private List<ListItem2> displayItems = new ArrayList<>();

    private ArrayAdapter<ListItem2> adapter;

    private ItemCursorLoader dataSource;

    private EventAdapter calendarHelper;

    /**
     * Separate locks let a cursor reload and a meeting reload each run one at a time without
     * waiting for the other.
     */
    private final Object favoritesLock = new Object();
    private final Object cursorLock = new Object();

    private void loadFromCursor(Cursor cursor) {

        // Skips a non-empty cursor that has already been read to its end; a fresh cursor sits
        // before its first row, so the loop below reads every row.
        if (cursor == null || cursor.isClosed() || (cursor.getCount() > 0 && cursor.isAfterLast())) {
            return;
        }

        synchronized (this.cursorLock) {
            List<ListItem2> typeItems = this.itemsByType.get(EventFavoriteListItem.class);
            // Snapshot of the old bucket, so replaceItems can remove exactly these items from
            // allItems.
            List<ListItem2> prevItems = new ArrayList<>(typeItems);
            typeItems.clear();
            EventFavoriteListItem eNew;
            while (cursor.moveToNext()) {
                eNew = new EventFavoriteListItem(cursor, this.calendarHelper);
                typeItems.add(eNew);
            }

            // The task gets its own copy, so a later clear of the bucket cannot change what it
            // applies.
            List<ListItem2> finalCurrentItems = new ArrayList<>(typeItems);
            ThreadPools.getComputationPool()
                    .executeRunnable(() -> applyItems(finalCurrentItems, prevItems));
        }
    }

    private void loadFavorites() {

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        synchronized (this.favoritesLock) {

            List<ListItem2> typeItems = this.itemsByType.get(MeetingListItem.class);
            List<ListItem2> prevItems = new ArrayList<>(typeItems);
            typeItems.clear();
            Iterator<Meeting> meetings = this.dataSource.iterateItems();
            while (meetings.hasNext()) {
                ListItem2 item = Product.getInstance().createRequestHandler(meetings.next(), activity);
                typeItems.add(item);
            }

            final List<ListItem2> finalCurrentItems = new ArrayList<>(typeItems);
            // When the source had no meetings before and has none now, nothing changes, so the
            // rebuild is skipped.
            if (prevItems.isEmpty() && finalCurrentItems.isEmpty()) {
                return;
            }
            ThreadPools.getComputationPool()
                    .executeRunnable(() -> applyFavoriteItems(finalCurrentItems, prevItems));
        }
    }

    private void applyItems(List<ListItem2> current, List<ListItem2> previous) {
        replaceItems(current, previous);
    }

    private void applyFavoriteItems(List<ListItem2> current, List<ListItem2> previous) {
        for (ListItem2 item : current) {
            item.getDate(); // resolve each date before sorting
        }
        replaceItems(current, previous);
    }

    /**
     * Small helper to compare dates
     */
    private static int compareByDate(ListItem2 pLeft, ListItem2 pRight) {
        // Compare
        Date leftDate = pLeft.getDate();
        // Null dates sort first. On equal times the header wins: Boolean.compare(false, true)
        // gives -1, so a midnight header precedes an event at midnight.
        Date rightDate = pRight.getDate();

        // Same
        if (leftDate == rightDate) return 0;

        // Check if null
        if (leftDate == null) return -1;
        if (rightDate == null) return 1;

        int result = leftDate.compareTo(rightDate);
        if (result != 0) return result;
        // Same time: a day header comes before the items of that day
        return Boolean.compare(!(pLeft instanceof DateHeaderItem), !(pRight instanceof DateHeaderItem));
    }

    private void refreshDisplay() {
        // The adapter has notify-on-change turned off, so this explicit notifyDataSetChanged is
        // what redraws the list.
        displayItems.clear();
        displayItems.addAll(allItems);
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    private void restartLoader() {
        // Id 10 is the only id that onCreateLoader and onLoadFinished handle.
        LoaderManager.getInstance(this).restartLoader(10, null, this);
    }

    synchronized void replaceItems(List<ListItem2> current, List<ListItem2> previous) {
        // Removing the old items of this one source first leaves the other source's items in
        // place.
        allItems.removeAll(previous);
        allItems.addAll(current);

        sortAndShow();
    }

    private void sortAndShow() {

        // Headers are rebuilt before sorting so the sort puts each header among the items of its
        // day.
        addDayHeaders();

        allItems.sort((left, right) -> compareByDate(left, right));
        if (this.adList != null) {
            this.adList.post(() -> refreshDisplay());
        }
    }

    private void addDayHeaders() {
        // Remove all date header items from the lists
        final Map<Class, Vector<ListItem2>> byType = this.itemsByType;
        // onDestroy sets the map to null, so a task that ends after destroy stops here.
        if (byType == null) {
            return;
        }
        final List<ListItem2> dateItems = byType.get(DateHeaderItem.class);
        for (ListItem2 headerItem : dateItems) {
            allItems.remove(headerItem);
        }
        dateItems.clear();

        Set<Date> uniqueDays = new HashSet<>();
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(DateUtil.getAppTimeZone());
        for (int i = 0; i < allItems.size(); i++) {
            // Each date is truncated to midnight in the app time zone: items at 09:30 and 17:00 on
            // one day give one Date, so the set adds one header.
            cal.setTime(allItems.get(i).getDate());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date day = cal.getTime();
            if (uniqueDays.add(day)) {
                dateItems.add(new DateHeaderItem(day));
            }
        }

        // Only add dates that have events
        allItems.addAll(dateItems);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 10:
                // Load favorites
                Bundle b = getArguments();
                if (b != null) {
                    // Missing "type" becomes an empty array; missing arguments make this return
                    // null.
                    String[] type = b.getStringArray("type");
                    if (type == null) {
                        type = new String[] {};
                    }
                    return EventFavorites.getEventsForDevice(getActivity(), type);
                }
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 10) {
            loadFromCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The data source's listener, set in onCreate, calls loadFavorites whenever it has loaded.
        this.dataSource.initLoader(LoaderManager.getInstance(this));

        if (this.adapter == null) {
            this.adapter = new ItemArrayAdapter(getActivity(), LayoutIds.listRow, displayItems);
            this.adapter.setNotifyOnChange(false);
        }

        this.adList.setAdapter(this.adapter);
        this.adList.setAdTag(getListType());
        this.adList.startAds();

        restartLoader();
    }

    @Subscribe
    public void onCalendarChange(ReminderSyncEvent event) {
        restartLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init our item map, one place that holds all items
        itemsByType.put(EventFavoriteListItem.class, new Vector<>());
        // Both load methods and addDayHeaders get and clear these buckets, so each must exist
        // before any loader delivers data.
        itemsByType.put(MeetingListItem.class, new Vector<>());
        itemsByType.put(DateHeaderItem.class, new Vector<>());

        // Init the data loader
        this.dataSource = new ItemCursorLoader();
        this.dataSource.setListener(() -> loadFavorites());

        this.calendarHelper = Product.getInstance().createCursorItem(getActivity(), null, null);
        this.calendarHelper.enableReminders();
    }

    @Override
    public void onDestroy() {
        this.dataSource = null;

        this.allItems.clear();
        this.itemsByType = null;

        this.adapter = null;

        super.onDestroy();
    }

    @Subscribe
    public void onFavoriteChange(FavoriteChangeEvent event) {
        restartLoader();
    }

    @Subscribe
    public void onMeetingChange(ListsChangedEvent event) {
        // Restarts the meeting source, not loader 10.
        this.dataSource.initLoader(LoaderManager.getInstance(this));
    }

    @Subscribe
    public void onReminderChange(ReminderChangeEvent event) {
        restartLoader();
    }

}
