/*
 * Two-way sync of locally stored favorites with the favorite_sync endpoint, run through a lazily
 * created shared instance. sync() checks that the endpoint is enabled, that someone is
 * authenticated and that nothing is loading. It then uses inProgress and pendingCallbacks so only
 * one request runs at a time. Callers arriving meanwhile are queued and served together by one
 * follow-up sync. A SyncStrategy, chosen per request, builds the payload from unsynchronised rows
 * and records their row ids in a map. On a successful response it writes the server's lists
 * locally and marks those recorded rows synchronised.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.pritelor.core.model.Product;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.model.Venue;

import reminder.ReminderComponent;

import app.core.EbApiRequest;
import app.core.ThreadPools;

import app.analytics.AnalyticsTracker;

import app.util.AndroidUtils;
import app.util.DateUtil;
import app.util.DbUtils;
import app.util.LogUtil;
import app.util.ModelUtil;

import favorite.ConfigReader;

import app.dbsetup.AppModule;

import common.ResultCallback;

import app.config.AppConfig;

import api.ApiEndpoint;

import app.bus.BusEvent;
import session.AppSession;

import io.reactivex.disposables.Disposable;

import bus.EventBus;

import app.data2.AttendeeFavorites;
import app.data2.EventFavorites;
import app.data2.IndexFavoritesDao;
import app.data2.LiveBaseModel;
import app.data2.TimedItem;
import app.data2.VenueFavorites;

import app.events2.FavoriteChangeEvent;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSync {

    /**
     * Cached instance; reset() clears it so the next getInstance() asks Product for a new one.
     */
    protected static FavoriteSync instance;
    /**
     * Every dispatched favorite change is also sent to this session, besides being posted on the
     * event bus.
     */
    public final AppSession syncQueue = Product.getInstance().getComponent(ReminderComponent.class).getAppSession();
    public final AnalyticsTracker analyticsTracker = new AnalyticsTracker();
    /**
     * Payload and response keys for the full strategy; the switch statements in FullSyncStrategy
     * match these exact strings.
     */
    private final String[] listNames = {"schedule_list", "index_list", "venue_list", "attendee_list"};
    public boolean enabled;
    /**
     * Delayed retry scheduled when loading blocks a sync that has no callback; every sync() call
     * disposes it first, so at most one retry is pending.
     */
    private Disposable retryTask = null;
    /**
     * True from the moment a sync starts until finishSync; every change happens while holding the
     * pendingCallbacks lock.
     */
    private final AtomicBoolean inProgress = new AtomicBoolean();
    /**
     * Results owed to callers who called sync() while a request was already running.
     */
    private final Queue<ResultCallback> pendingCallbacks = new ConcurrentLinkedQueue<>();

    /**
     * Basic reset
     */
    public static void reset() {
        FavoriteSync.instance = null;
    }

    /**
     * Built through Product on the first call, and again after reset().
     */
    public static FavoriteSync getInstance() {
        if (instance == null) {
            instance = Product.getInstance().createSyncManager();
        }

        return instance;
    }

    /**
     * Response handler for one request. On success the strategy applies the response using the row
     * ids collected while the payload was built. The sync event and the callback fire on both
     * success and failure.
     */
    private static void onSyncResult(SyncStrategy strategy, Map FavoritesMap, ResultCallback callback, boolean success, ApiRequest request, JSONObject response) {
        if (success) {
            strategy.applyResponse(response, FavoritesMap);
        }
        EventBus.post(new FavoriteSyncEvent(success));
        if (callback != null) {
            callback.onResult(success);
        }
    }

    /**
     * Hands the result of the single follow-up sync to every caller that was queued.
     */
    private static void notifyCallbacks(final List callbacks, final Boolean result) {
        for (Object callback : callbacks) {
            ((ResultCallback) callback).onResult(result);
        }
    }

    /**
     * Completion path of a started sync. It reports to the original caller first. It then drains
     * the queue and clears inProgress under the same lock sync() takes, so no caller can be queued
     * after the drain while the flag is still set. If anyone was waiting, one new sync serves them
     * all, so their result comes from a request started after they asked.
     */
    private void finishSync(final ResultCallback callback, final Boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }

        final List callbacks;
        synchronized (pendingCallbacks) {
            callbacks = new LinkedList(pendingCallbacks);
            pendingCallbacks.clear();
            inProgress.set(false);
        }
        if (callbacks.size() > 0) {
            sync(b -> notifyCallbacks(callbacks, b));
        }

    }

    /**
     * Target of the delayed retry. It runs with no callback, so it can schedule yet another retry
     * if loading is still under way.
     */
    private void retrySync() {
        sync(null);
    }

    private void performSync(final ResultCallback finishCallback) {
        sendFavorites(finishCallback);
    }

    private static void notifyCallback(final ResultCallback callback, final Boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Cursor columns are read as 0 row id, 1 object id, 2 UTC timestamp (sent as ISO 8601), 3 value. Row ids of
     * accepted rows go into saved under listName, so only those rows are marked synchronised after
     * the response. A null or empty cursor adds no key. The cursor is always closed.
     */
    protected void appendFavorites(
            String listName,
            JSONObject params,
            Cursor cursor,
            Map<String, List<Integer>> saved,
            Filter filter
    ) {
        try {
            if (cursor != null && cursor.getCount() > 0) {
                // Each accepted row becomes one object keyed by the FavoriteKeys names, which
                // equal the names the strategies read back from the response.
                FavoriteKeys favoriteKeys = new FavoriteKeys();

                String keyObjectId = favoriteKeys.keyFor(FavoriteField.object_id);
                String keyTimestamp = favoriteKeys.keyFor(FavoriteField.timestamp);
                String keyValue = favoriteKeys.keyFor(FavoriteField.value);

                JSONArray unsynced = new JSONArray();
                while (cursor.moveToNext()) {
                    int rowId = cursor.getInt(0);
                    long objectId = cursor.getLong(1);
                    String timestamp = cursor.getString(2);
                    int value = cursor.getInt(3);

                    // Rejected rows are neither sent nor recorded, so they stay unsynchronised for
                    // later requests.
                    if (filter.accept(objectId)) {
                        List<Integer> savedIds = saved.get(listName);

                        if (savedIds == null) {
                            savedIds = new ArrayList<>(cursor.getCount());
                            saved.put(listName, savedIds);
                        }
                        savedIds.add(rowId);

                        JSONObject temp = new JSONObject();
                        temp.put(keyObjectId, objectId);
                        temp.put(keyTimestamp, DateUtil.toIso8601(DateUtil.parseUtc(timestamp)));
                        temp.put(keyValue, value);

                        unsynced.put(temp);
                    }
                }
                // Put even when no row passed the filter, which gives an empty array;
                // sendFavorites counts keys, so such a list still makes the request a POST.
                params.put(listName, unsynced);
            }
        } catch (JSONException e) {
            // A JSON error ends this list early, and the finally block still closes the cursor.
            LogUtil.logDebug("FavoriteSyncApi", "Error when building the favorites JSON payload: " + e.getMessage());
        } finally {
            DbUtils.closeCursor(cursor);
        }
    }

    public String[] getListNames() {
        return listNames;
    }

    /**
     * Reads the one preference that sendFavorites passes to the request as its timestamp key.
     * listName is not used, so every list gets the same date, and null is returned when nothing is
     * stored.
     */
    public Date getLastSyncTimestamp(String listName) {
        String timestamp = SharedPrefsStore.getDefault().getString("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", null);
        return timestamp != null ? DateUtil.DateWrapper.parseUtc(timestamp).getDate() : null;
    }

    /**
     * Decided again for every request. When ConfigReader is enabled, only index favorites whose
     * owner matches the configured primary key are sent, under vote_list. Otherwise all four lists
     * are sent.
     */
    protected SyncStrategy createStrategy() {
        ConfigReader configReader = new ConfigReader();

        return configReader.isEnabled() ?
                new VoteSyncStrategy(configReader.getPrimaryKey()) :
                new FullSyncStrategy();
    }

    public boolean isSyncAllowed() {
        return AppConfig.isFavoriteSyncOnClick();
    }

    public boolean isFavoriteSyncEnabled() {
        return ApiEndpoint.favorite_sync.isEnabled();
    }

    /**
     * Two separate event objects are built from the same item list, one for the bus and one
     * wrapped for the reminder session.
     */
    protected void dispatchChanges(List<FavoriteChangeEvent.FavoriteChangeItem> items) {
        EventBus.post(new FavoriteChangeEvent(items, this));
        syncQueue.send(new BusEvent.FavoriteEvent(new FavoriteChangeEvent(items, this)));
    }

    protected void sendFavorites(final ResultCallback finishCallback) {
        // The payload is built before the callback is attached, so the map already holds the row
        // ids when the callback captures it.
        final SyncStrategy strategy = createStrategy();

        Map FavoriteMap = new HashMap();
        JSONObject params = new JSONObject();
        JSONObject unsynced = strategy.buildPayload(FavoriteMap);

        final ApiRequest request = EbApiRequest.create(ApiEndpoint.favorite_sync);

        // When no list added a key (for example all four cursors were empty), a plain GET only
        // fetches server state. Otherwise the JSON body carries the stored version and the
        // favorites object.
        if (unsynced.length() == 0) {
            request.get();
        } else {
            SharedPrefsStore prefsStore = SharedPrefsStore.getDefault();
            // Null until a version has been stored; JSONObject.put with a null value leaves the
            // version key out of the body.
            String version = prefsStore.getString("PREF_FAVORITES_SYNC_VERSION", null);

            try {
                params.put("version", version);
                params.put("favorites", unsynced);
            } catch (JSONException e) {
                LogUtil.logDebug("FavoriteSyncApi", "JSONException: " + e.getMessage());
            }

            request.withJsonBody(params);
        }

        request.withObjectCallback((success, request1, response) ->
                        onSyncResult(strategy, FavoriteMap, finishCallback, success, request1, response)
                );
        // The same preference keys are read back by the version lookup above and by
        // getLastSyncTimestamp.
        request.withVersionKey("PREF_FAVORITES_SYNC_VERSION")
                .withTimestampKey("PREF_FAVORITES_SYNC_LAST_TIMESTAMP")
                .enqueue();
    }

    /**
     * A non-null callback gets one result on every path: true when the endpoint is disabled, false
     * when nobody is authenticated or the sync cannot start yet, and otherwise the request's
     * result, either directly or from the follow-up sync after a queued wait.
     */
    public void sync(final ResultCallback callback) {
        // A newer call supersedes any pending delayed retry.
        if (retryTask != null) {
            retryTask.dispose();
            retryTask = null;
        }

        if (!isFavoriteSyncEnabled()) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        //to prevent a sync request from occurring when no one is logged in.
        if (!AttendeeService.getInstance().isAuthenticated()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }

        //Delay until the agenda or profile has finished loading if needed.
        AppModule appModule = Product.getInstance().getComponent(AppModule.class);
        boolean profileSyncing = appModule.getCachePolicyPublic().isLoading();
        boolean agendaLoading = appModule.getEventSyncPublic().isLoading();

        // Lock shared with finishSync, so testing inProgress and queueing cannot interleave with
        // the drain there.
        synchronized (pendingCallbacks) {
            if (inProgress.getAndSet(true)) {
                // This caller's result comes from the follow-up sync that finishSync starts, not
                // from the request already running.
                pendingCallbacks.add(result -> notifyCallback(callback, result));
                return;
            }

            final ResultCallback finishCallback = result -> finishSync(callback, result);

            // Example: with no callback while the agenda loads, a retry runs in 5 seconds. With a
            // callback, false is reported at once. With an empty database, no loading and no
            // callback, nothing happens and no retry is scheduled. inProgress is released in every
            // one of these cases.
            if (DatabaseHelper.isDatabaseEmpty() || agendaLoading || profileSyncing) {
                if (callback == null && (agendaLoading || profileSyncing)) {
                    retryTask = ThreadPools.getComputationPool().getScheduler()
                            .scheduleDirect(this::retrySync, 5, TimeUnit.SECONDS);
                } else if (callback != null) {
                    callback.onResult(false);
                }
                inProgress.set(false);
                return;
            }

            // The payload and request are built off the caller's thread; finishCallback reaches
            // finishSync once the response handler runs.
            ThreadPools.getSerialPool().executeRunnable(() -> performSync(finishCallback));
        }
    }

    public boolean shouldApplyRemote() {
        return true;
    }

    /**
     * Both strategies check this before applying server lists; the rows sent in the request are
     * still marked synchronised when it returns false.
     */
    public boolean isSyncSupported() {
        return true;
    }

    public enum EntityType {
        event,
        venue,
        index,
        attendee
    }

    /**
     * Logical payload fields; FavoriteKeys maps each one to its JSON name.
     */
    public enum FavoriteField {
        event_id,
        version,
        object_id,
        timestamp,
        value
    }

    /**
     * Decides per object id whether a local row is sent; appendFavorites applies it to each row.
     */
    public interface Filter {
        boolean accept(long id);
    }

    public interface SyncStrategy {
        JSONObject buildPayload(Map<String, List<Integer>> FavoritesMap);

        void applyResponse(JSONObject response, Map<String, List<Integer>> FavoritesMap);
    }

    public static class FavoriteKeys {
        private Map<FavoriteField, String> keys = new HashMap<>();

        public FavoriteKeys() {
            keys.put(FavoriteField.event_id, "event_id");
            keys.put(FavoriteField.version, "version");
            keys.put(FavoriteField.object_id, "object_id");
            keys.put(FavoriteField.timestamp, "timestamp");
            keys.put(FavoriteField.value, "value");
        }

        public String keyFor(FavoriteField favoriteField) {
            return keys.get(favoriteField);
        }
    }

    /**
     * Posted after each response, carrying its success flag.
     */
    public static class FavoriteSyncEvent {

        private final boolean value;

        public FavoriteSyncEvent(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }
    }

    public class AcceptAllFilter implements Filter {
        @Override
        public boolean accept(long id) {
            return true;
        }
    }

    /**
     * Sends all four lists without filtering, and writes each list returned by the server inside
     * its own database transaction.
     */
    protected class FullSyncStrategy implements SyncStrategy {
        protected final String[] listNames = FavoriteSync.this.getListNames();

        private void dispatchItems(final List items) {
            dispatchChanges(items);
        }

        /**
         * For each list, writes the server items, notifies listeners, then marks as synchronised
         * the rows sent in this request. The marking also happens when the response carries no
         * items for that list.
         */
        private void processResponse(final JSONObject response, final Map FavoritesMap) {
            try {
                for (String listName : listNames) {
                    JSONObject favorites = response.optJSONObject("favorites");

                    if (isSyncSupported() && favorites != null) {
                        JSONArray list = favorites.optJSONArray(listName);

                        if (list != null && list.length() > 0) {
                            final List changedItems = new ArrayList();

                            SQLiteDatabase db = LiveBaseModel.getDatabase3();

                            try {
                                db.beginTransaction();

                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject item = list.getJSONObject(i);
                                    long objectId;
                                    int value;
                                    String timestamp;

                                    // A malformed item is logged and skipped; the other items in
                                    // the list are still applied.
                                    try {
                                        objectId = item.getLong("object_id");
                                        value = item.getInt("value");
                                        timestamp = item.getString("timestamp");
                                    } catch (JSONException e) {
                                        LogUtil.logDebug("FavoriteSyncApi", "processSyncResponse: Invalid json in favorites array item: " + i + ": " + response);
                                        continue;
                                    }

                                    //Parse and reformat timestamps
                                    Date date = DateUtil.parseIso8601(timestamp);
                                    if (date == null) {
                                        date = DateUtil.parseUtc(timestamp);
                                        if (date != null) {
                                            timestamp = DateUtil.formatUtc(date);
                                        }
                                    }

                                    DataObject model = null;

                                    switch (listName) {
                                        case "schedule_list":
                                            model = new Event(objectId);
                                            TimedItem event = new TimedItem<>(date, (Event) model, value);
                                            analyticsTracker.track(event, 1, null);
                                            break;

                                        case "index_list":
                                            model = new EventType(objectId);
                                            IndexFavoritesDao.saveFavorite((EventType) model, 1, value, timestamp);
                                            break;

                                        case "venue_list":
                                            model = new Venue(objectId);
                                            VenueFavorites.saveVenueFavorite((Venue) model, 1, null, value, timestamp);
                                            break;

                                        case "attendee_list":
                                            model = new Attendee(objectId);
                                            AttendeeFavorites.scheduleNotification(objectId, 1, value, timestamp, 1);
                                            break;
                                    }

                                    changedItems.add(new FavoriteChangeEvent.FavoriteChangeItem(model));
                                }

                                // Reached only if every item was handled. If getJSONObject throws
                                // instead, endTransaction rolls the list back and the outer catch
                                // ends the remaining lists as well.
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }

                            // processResponse runs on the serial pool, so listeners are notified
                            // on the main thread.
                            AndroidUtils.runOnMainThread(() -> dispatchItems(changedItems));
                        }
                    }

                    List saved = (List) FavoritesMap.get(listName);
                    if (saved != null && !saved.isEmpty()) {
                        switch (listName) {
                            case "schedule_list":
                                EventFavorites.markSynchronized(saved);
                                break;

                            case "index_list":
                                IndexFavoritesDao.markSynchronised(saved);
                                break;

                            case "venue_list":
                                VenueFavorites.markVenueFavoritesSynchronised(saved);
                                break;

                            case "attendee_list":
                                AttendeeFavorites.markSynchronized(saved);
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.logDebug("FavoriteSyncApi", "Error when reading the favorites sync response:" + e.getMessage());
            }
        }

        /**
         * Opens one cursor of unsynchronised rows per list; appendFavorites closes each cursor.
         */
        public JSONObject buildPayload(Map<String, List<Integer>> FavoritesMap) {
            JSONObject params = new JSONObject();

            for (String listName : listNames) {
                Cursor cursor = null;

                Filter filter = new AcceptAllFilter();

                switch (listName) {
                    case "schedule_list":
                        cursor = EventFavorites.getUnsynchronised();
                        break;

                    case "index_list":
                        cursor = IndexFavoritesDao.getUnsynchronisedFavorites();
                        break;

                    case "venue_list":
                        cursor = VenueFavorites.getUnsyncedVenueFavorites();
                        break;

                    case "attendee_list":
                        cursor = AttendeeFavorites.getUnsynchronised();
                        break;
                }

                appendFavorites(listName, params, cursor, FavoritesMap, filter);
            }

            return params;
        }

        @Override
        public void applyResponse(final JSONObject response, final Map FavoritesMap) {
            // Because the work is queued here, onSyncResult has already posted the sync event and
            // called the callback before the database is updated.
            ThreadPools.getSerialPool().executeRunnable(() -> processResponse(response, FavoritesMap));
        }
    }

    /**
     * Builds a model for the given table type and object id, and accepts the row only when its
     * details display type equals ownerId.
     */
    private class ItemFilter implements Filter {
        private String type;
        private String ownerId;

        private ItemFilter(String type, String ownerId) {
            this.type = type;
            this.ownerId = ownerId;
        }

        @Override
        public boolean accept(long objectId) {
            DataObject itemModel = ModelUtil.createModelForTable(type, objectId);

            return ownerId.equals(itemModel.getDetailsDisplayType());
        }
    }

    /**
     * Sends only index favorites, under the key vote_list and filtered by owner. It writes the
     * returned vote_list back as index favorites on the thread that delivered the response,
     * without a transaction.
     */
    protected class VoteSyncStrategy implements SyncStrategy {
        private final String[] listNames = new String[]{"vote_list"};
        private String ownerId;

        public VoteSyncStrategy(String ownerId) {
            this.ownerId = ownerId;
        }

        @Override
        public JSONObject buildPayload(Map<String, List<Integer>> FavoritesMap) {
            JSONObject params = new JSONObject();

            for (String listName : listNames) {
                Filter filter = new ItemFilter("index", ownerId);
                Cursor cursor = null;

                if (listName.equals("vote_list")) {
                    cursor = IndexFavoritesDao.getUnsynchronisedFavorites();
                }

                appendFavorites(listName, params, cursor, FavoritesMap, filter);
            }

            return params;
        }

        @Override
        public void applyResponse(final JSONObject response, final Map FavoritesMap) {
            try {
                for (String listName : listNames) {
                    JSONObject favorites = response.optJSONObject("favorites");

                    if (isSyncSupported() && favorites != null) {
                        JSONArray list = favorites.optJSONArray(listName);

                        if (list != null && list.length() > 0) {
                            List changedItems = new ArrayList();

                            // Unlike the full strategy, one malformed item throws and ends
                            // processing. Items saved before it stay written, and this request's
                            // marking step is skipped.
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.getJSONObject(i);
                                long objectId = item.getLong("object_id");
                                int value = item.getInt("value");
                                String timestamp = item.getString("timestamp");

                                DataObject model = null;

                                if (listName.equals("vote_list")) {
                                    model = new EventType(objectId);
                                    IndexFavoritesDao.saveFavorite((EventType) model, 1, value, timestamp);
                                }

                                changedItems.add(new FavoriteChangeEvent.FavoriteChangeItem(model));
                            }

                            // Called on the response thread, not moved to the main thread as in
                            // the full strategy.
                            dispatchChanges(changedItems);
                        }
                    }

                    // Only rows recorded while building this request's payload are marked
                    // synchronised.
                    List saved = (List) FavoritesMap.get(listName);
                    if (saved != null && !saved.isEmpty()) {
                        if (listName.equals("vote_list")) {
                            IndexFavoritesDao.markSynchronised(saved);
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.logError("FavoriteSyncApi", "Error when reading the favorites sync response", e);
            }
        }
    }
}
