package com.selbero.azimov.services;

import android.database.Cursor;
import android.text.TextUtils;

import api.ApiEndpoint;
import bus.EventBus;
import common.ResultCallback;
import app.config.AppConfig;
import app.core.EbApiRequest;
import app.core.ThreadPools;
import app.data2.EventFavorites;
import app.data2.FeedbackAnswer;
import app.data2.FeedbackStore;
import app.data2.LiveBaseModel;
import app.util.AndroidUtils;
import app.util.DateUtil;
import app.util.LogUtil;
import app.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends stored feedback to the feedback sync endpoint.
 */
public class FeedbackSyncManager {

    public static class Callback {

    };

    protected boolean running;
    protected static FeedbackSyncManager instance;

    protected List<FeedbackAnswer> feedbacks;

    protected FeedbackSyncManager() {
    }

    public static FeedbackSyncManager getInstance() {
        // Created on first call and reused after; the constructor is protected, so subclasses can
        // be instantiated directly.
        if (FeedbackSyncManager.instance == null) {
            FeedbackSyncManager.instance = new FeedbackSyncManager();
        }

        return FeedbackSyncManager.instance;
    }

    public void refresh() {
        markSyncedIds();
    }

    /**
     * Syncs the reminder of every injected favorite event that has no stored feedback answers.
     */
    public void markSyncedIds() {
        List<Long> ids = AppConfig
            .eventFeedbackInjectedFavorites();
        for (int i = 0; i < ids.size(); i++) {
            Long k = ids.get(i);
            // Null ids and ids below 1 are skipped, as are events that already have stored answers
            // of type "e".
            if (k != null && k >= 1 && !FeedbackStore.hasAnswersForEvent(k, "e")) {
                EventFavorites.syncReminder(k, true);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * @return true if automatic sync is allowed.
     */
    public boolean isSyncPossible() {
        return AppConfig
            .isFeedbackEnableAutoSync(isFeatureEnabled());
    }

    /**
     * Is the feedback endpoint enabled? Note this does not tell you if it will run, for that see
     * {@link #isSyncPossible()}
     *
     * @return true if enabled.
     */
    public boolean isFeatureEnabled() {
        return ApiEndpoint.feedback_sync.isEnabled();
    }

    public void setFeedbacks(List<FeedbackAnswer> feedbacks) {
        this.feedbacks = feedbacks;
    }

    /** Whether answers primed by setFeedbacks are still held. */
    public boolean hasCachedState() {
        return feedbacks != null;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isBlocking() {
        return false;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void onItemSynced(long itemId) {
    }

    public void onSyncFailed(String errorMessage) {
    }

    public boolean isCancelled() {
        return false;
    }

    /**
     * Send all stored feedback to the feedback api.
     *
     * @param callback an optional callback to notify when upload is complete
     */
    public void sync(ResultCallback callback) {

        // A disabled endpoint reports success without any request, so callers do not retry.
        if (!isFeatureEnabled()) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        boolean hasFeedback = false;

        // build the JSON payload
        final JSONObject payload = new JSONObject();
        final JSONArray feedbackArray = new JSONArray();
        List<FeedbackStore.AnswerKey> answerKeys = new ArrayList<>();

        try {
            // query stored feedback
            try (Cursor cursor = FeedbackStore.queryUnsynced()) {

                while (cursor.moveToNext()) {
                    try {
                        // the ith unsynced feedback item
                        final JSONObject feedbackJson = new JSONObject();

                        // the answer IDs to sync
                        String objectId = cursor
                            .getString(cursor.getColumnIndexOrThrow("event_Serial"));
                        String objectType = cursor
                            .getString(cursor.getColumnIndexOrThrow("type"));
                        long questionSerial = cursor
                            .getLong(cursor.getColumnIndexOrThrow("question_serial"));
                        long questionSetId = cursor
                            .getLong(cursor.getColumnIndexOrThrow("set_id"));

                        feedbackJson.put("object_id", objectId);
                        feedbackJson.put("type", objectType);
                        feedbackJson.put("question_set_id", String.valueOf(questionSetId));
                        feedbackJson.put("question_id", String.valueOf(questionSerial));

                        String timestamp = cursor
                            .getString(cursor.getColumnIndexOrThrow("timestamp"));

                        // An empty or "0" timestamp is replaced by the time of this sync.
                        if (TextUtils.isEmpty(timestamp) || TextUtils.equals(timestamp, "0")) {
                            feedbackJson.put("timestamp", DateUtil.DateWrapper.now().toIso8601());
                        } else {
                            feedbackJson.put("timestamp", DateUtil.DateWrapper
                                .parse2(timestamp)
                                .toIso8601());
                        }

                        // cast the answers
                        String answerJson = cursor
                            .getString(cursor.getColumnIndexOrThrow("ANSWER"));

                        // json values are an array of objects
                        if (TextUtils.isEmpty(answerJson)) {
                            // no stored answers, send an empty array
                            feedbackJson.put("values", new JSONArray());
                        } else {
                            // ANSWER must hold JSON array text; an object or malformed text throws
                            // and the row is skipped.
                            feedbackJson.put("values", new JSONArray(answerJson));
                        }

                        // add this answer
                        feedbackArray.put(feedbackJson);
                        // The key is added only once its JSON is in the payload, so a row that
                        // throws above stays unsynchronised and is sent again on the next sync.
                        answerKeys
                            .add(new FeedbackStore.AnswerKey(objectId, objectType, questionSetId, questionSerial));

                        // set the flag to send data
                        hasFeedback = true;
                    } catch (JSONException je) {
                        // Failed rows still set hasFeedback, so a request with a JSON body is sent
                        // even when every row was skipped and the feedback array is empty.
                        LogUtil.logDebugOrError("FeedbackSyncApi", "JSON invalid", je);
                        // this item has invalid json so skip it
                        hasFeedback = true;
                    } catch (Exception e) {
                        LogUtil.logDebug("FeedbackSyncApi", "Error in sync");
                        // something broke, so set the flag to send data
                        hasFeedback = true;
                    }
                }

                payload.put("feedback", feedbackArray);
            }
        } catch (JSONException je) {
            // If this outer catch fires, payload may lack the feedback key; processResponse then
            // skips the write-back, and synced stays false.
            LogUtil.logDebugOrError("FeedbackSyncApi", "JSON invalid", je);
        }

        // listen for response
        final List<FeedbackStore.AnswerKey> getAnswerKeys = answerKeys;
        final ApiRequest.ObjectResponseCallback syncCallback = (ok, t, o) -> {
            handleResponse(getAnswerKeys, payload, callback, ok, t, o);
        };

        ApiRequest request = EbApiRequest
            .create(ApiEndpoint.feedback_sync);

        // With no unsynced rows a plain GET goes out, but payload still holds an empty feedback
        // array, so a good response still sets synced and posts QueryMarker.
        if (!hasFeedback) {
            // nothing to send, use a plain request
            request.get();
        } else {
            // send the json payload back to the server
            request.withJsonBody(payload);
        }

        request.withVersionKey("FeedbackSyncApi_sync_version")
            .withObjectCallback(syncCallback)
            .enqueue();
    }

    /**
     * @param getAnswerKeys the answer IDs that were sent to the api for sync
     * @param payload the payload sent for sync to the server
     * @param callback a callback when processing is complete
     * @param ok did the http request complete ok
     * @param t the request
     * @param o the response object
     */
    private void handleResponse(final List<FeedbackStore.AnswerKey> getAnswerKeys,
                                final JSONObject payload,
                                final ResultCallback callback,
                                final boolean ok,
                                ApiRequest t,
                                JSONObject o) {
        // handle the response in the disk threadpool
        ThreadPools
            .getDiskPool()
            .executeRunnable(() -> processResponse(ok, o, getAnswerKeys, payload, callback));
    }

    private void processResponse(boolean ok,
                                 JSONObject o,
                                 List<FeedbackStore.AnswerKey> getAnswerKeys,
                                 JSONObject payload,
                                 ResultCallback callback) {
        // keep track of what happens
        final SyncState syncState = new SyncState();
        // Both a completed request and a non-null body are required; an ok response with no JSON
        // object counts as a failure.
        syncState.success = ok && o != null;

        // if the request completed ok, process the data
        if (syncState.success) {
            // tell the DB to mark as synced
            for (FeedbackStore.AnswerKey answerKey : getAnswerKeys) {
                // Marking happens outside the transaction and before the write-back, so a later
                // failure while saving does not undo these marks.
                FeedbackStore.markSynchronised(answerKey);
            }

            // the feedback that was sent: {'feedback': [ {...}, {...}, ...] }
            JSONArray servedFeedback = payload.optJSONArray("feedback");

            // The rows saved back come from the payload this client sent, not from the response
            // body; the response only decides whether saving happens at all.
            if (servedFeedback != null) {
                // save the feedback back into the local store
                SQLiteDatabase db = LiveBaseModel.getDatabase3();

                db.beginTransaction();
                try {
                    for (int i = 0; i < servedFeedback.length(); i++) {
                        try {
                            JSONObject servedFeedbackItem = servedFeedback.getJSONObject(i);

                            // object ID, eg, event serial
                            String objectId = servedFeedbackItem.getString("object_id");

                            // question ID
                            long questionSerial = servedFeedbackItem
                                .getLong("question_id");

                            // question set ID
                            long questionSetId = servedFeedbackItem
                                .getLong("question_set_id");

                            // timestamp
                            String timestamp = servedFeedbackItem
                                .getString("timestamp");

                            // shortcode of the object
                            String shortcode = ModelUtil.toShortCode(servedFeedbackItem
                                .getString("type"));

                            // cast the answers to JSON
                            JSONArray answerValues;
                            // values is normally a JSON array; the fallback accepts a string that
                            // holds array text.
                            try {
                                answerValues = servedFeedbackItem
                                    .getJSONArray("values");
                            } catch (JSONException e) {
                                answerValues = new JSONArray(servedFeedbackItem
                                    .getString("values"));

                            }

                            // save this answer to the database
                            FeedbackStore.saveAnswer(objectId, shortcode, questionSerial, questionSetId,
                                answerValues, timestamp, true);

                            // a question ID of -1 flags the overall sync
                            if (questionSerial == -1) {
                                syncState.flagged = true;
                            }
                        } catch (JSONException e) {
                            // something has gone wrong, so set the success flag to false
                            LogUtil.logWarningOrError("FeedbackSyncApi", "sync", e);
                            // A bad item only clears success; the loop goes on, the transaction is
                            // still committed and the sync events still post, so the callback can
                            // get false after data was saved.
                            syncState.success = false;
                        }
                    }

                    // sync remaining data to tables
                    refresh();

                    // sync complete
                    syncState.synced = true;

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }

        // done, on the main thread
        AndroidUtils.runOnMainThread(() -> {
            // handle the data changes
            finishSync(syncState, callback);
        });
    }

    /**
     * Runs on the main thread; events post before the callback, QueryMarker ahead of SyncMarker.
     */
    private static void finishSync(final SyncState syncState, final ResultCallback callback) {
        // finished processing the sync response
        if (syncState.synced) {
            EventBus.post(new FeedbackStore.QueryMarker());
        }

        if (syncState.flagged) {
            EventBus.post(new FeedbackStore.SyncMarker());
        }

        if (callback != null) {
            callback.onResult(syncState.success);
        }
    }

    /**
     * Keep a record of the sync state
     */
    private static class SyncState {
        boolean success; // request and processing succeeded
        boolean flagged; // an item had question ID -1
        boolean synced;  // stored feedback was processed
    }
}
