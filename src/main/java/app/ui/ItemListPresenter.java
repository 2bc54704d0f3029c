/*
 * Keeps the list of social messages shown on screen and reloads it when the pending count changes.
 * A fetch through MessageService, using the current hash-tag filter and an optional search query,
 * ends in checkSelection on the main thread. If the DAO's pending count differs from the last one
 * seen, the messages are read from the DAO on the disk pool and handed back on the main thread,
 * replacing items and notifying the callback.
 */
package app.ui;

import app.core.ThreadPools;
import app.social.db.SocialMessageDao;
import app.util.AndroidUtils;

import com.selbero.azimov.model.Message2;
import com.selbero.azimov.services.MessageService;

import favorite.ui.ItemsListener;

import java.util.ArrayList;
import java.util.List;

public class ItemListPresenter {

    private final ItemsListener callback;
    List<Message2> items = new ArrayList<Message2>();

    private final MessageService service;
    private final SocialMessageDao tracker;
    private final MessageService.MessagesCallback listener = list -> onDataChanged(list);
    /**
     * Starts at -1, so the first check reloads whenever the pending count is not -1.
     */
    private int selectedIndex = -1;

    private String filter = null;

    public ItemListPresenter(final ItemsListener callback) {
        this.callback = callback;
        service = MessageService.getInstance();
        tracker = new SocialMessageDao();
    }

    public List<Message2> getItems() {
        return items;
    }

    private void onDataChanged(List l) {
        AndroidUtils.runOnMainThread(this::checkSelection);
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public void refresh() {
        service.fetchMessages(listener, filter, null);
    }

    public void search(final String query){
        service.fetchMessages(listener, filter, query);
    }

    public void setFilter(final String hashTag) {
        filter = hashTag;
        // Sets the filter for later fetches and for the DAO's message query; it does not start a
        // fetch by itself.
        tracker.setHashTagFilter(filter);
    }

    public void checkSelection() {
        if (tracker.getPendingCount() != this.selectedIndex) {
            this.selectedIndex = tracker.getPendingCount();
            ThreadPools.getDiskPool().executeRunnable(ItemListPresenter.this::loadItems);
        }
    }

    private void onItemsLoaded(final List<Message2> items) {
        this.items = items;
        callback.onItemsChanged();
    }

    private void loadItems() {
        final List<Message2> messages = tracker.getMessages();
        AndroidUtils.runOnMainThread(() -> onItemsLoaded(messages));
    }
}
