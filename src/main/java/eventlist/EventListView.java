package eventlist;

import android.app.Activity;

import java.util.List;

import callback.ItemsCallback;
import event.EventItem;

/**
 * The screen of the multi-event list as its presenter drives it.
 */
public interface EventListView {

    Activity getActivity();

    void setListObserver(ItemsCallback<List<EventItem>> callback);

    void setEvents(List<EventItem> events);

    void addEvents(List<EventItem> events);

    void showLoading();

    void showContent();

    void showEmptyState();

    void showError(Throwable throwable);
}
