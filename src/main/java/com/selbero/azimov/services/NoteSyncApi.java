/*
 * Two-way note sync: local notes not yet synchronised are grouped by object type into one request,
 * and the notes the server returns are upserted locally. requestSync admits one run at a time
 * using two atomic flags; a call that arrives during a run marks it pending, and one more run
 * follows once the response callback returns. startSync builds the payload on the disk pool while
 * collecting the ids it sent. applyNotes writes the response in one transaction per list, marks
 * the sent ids synchronised, and posts a NotesChangedEvent on the main thread when anything was
 * written.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import app.core.EbApiRequest;
import app.core.ThreadPools;

import app.data2.LiveBaseModel;
import app.data2.NoteFavoritesDao;

import app.util.AndroidUtils;
import app.util.DateUtil;
import app.util.DbUtils;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;

import api.ApiEndpoint;

import bus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync the notes between the device and the cloud
 */
public class NoteSyncApi implements app.components.Component {
    private static final String TAG = "NoteSyncApi";

    /**
     * syncRunning is set by the caller that wins getAndSet and cleared in handleSyncResult;
     * syncPending collapses any number of requestSync calls made during a run into one extra run.
     */
    private final AtomicBoolean syncRunning = new AtomicBoolean();
    private final AtomicBoolean syncPending = new AtomicBoolean();

    public NoteSyncApi() {
    }

    public boolean isSyncEnabled() {
        return ApiEndpoint.note_sync.isEnabled();
    }

    /**
     * Entry point for syncing the notes between device and cloud
     */
    public void requestSync() {
        if (!isSyncEnabled()) {
            return;
        }
        // Only the caller that flips the running flag from false to true schedules startSync;
        // every other caller only sets pending.
        if (!syncRunning.getAndSet(true)) {
            ThreadPools.getDiskPool().executeRunnable(this::startSync);
        } else {
            syncPending.set(true);
        }
    }

    private void startSync() {
        // buildPayload fills this list with the local ids it put into the request; the callback
        // then receives it, so exactly those ids are marked synchronised.
        List<Integer> unsynchronisedNotesIds = new ArrayList<>();
        JSONObject requestBody = buildPayload(unsynchronisedNotesIds);

        ApiRequest apiRequest = createApiRequest(requestBody);
        ApiRequest.ObjectResponseCallback objectCallback = createCallback(unsynchronisedNotesIds);

        apiRequest
            .withVersionKey("PREF_NOTES_SYNC_VERSION")
            .withObjectCallback((success, api, response) -> handleSyncResult(objectCallback, success, api, response))
            .enqueue();
    }

    protected ApiRequest createApiRequest(JSONObject requestBody) {
        ApiRequest apiRequest = EbApiRequest.create(ApiEndpoint.note_sync);

        // requestBody is not empty
        if (requestBody.length() != 0) {
            JSONObject content = new JSONObject();
            try {
                content.put("notes", requestBody);
            } catch (JSONException e) {
                LogUtil.logDebug(TAG, "createApiRequest: " + e.getMessage());
            }

            apiRequest.withJsonBody(content);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("notes", new JSONObject());
            apiRequest.withParams(params).get();
        }

        return apiRequest;
    }

    protected ApiRequest.ObjectResponseCallback createCallback(List<Integer> unsynchronisedNotesIds) {
        return (success, api, response) -> handleNotesResponse(unsynchronisedNotesIds, success, api, response);
    }

    protected void applyNotes(JSONObject responseJson, List<Integer> unsynchronisedNotesIds) {
        JSONObject body = responseJson.optJSONObject("notes");
        boolean didApplyChanges = false;

        if (body != null) {
            // Each list key gets its own transaction; a key that is not recognised opens one but
            // writes nothing.
            Iterator<String> keys = body.keys();
            SQLiteDatabase db = LiveBaseModel.getDatabase3();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray listJson = body.optJSONArray(key);

                if (listJson == null || listJson.length() <= 0) {
                    continue;
                }

                db.beginTransaction();
                try {
                    for (int i = 0; i < listJson.length(); i++) {
                        // A malformed entry is logged and skipped, and the rest of its list still
                        // commits.
                        try {
                            JSONObject note = listJson.getJSONObject(i);

                            int objectId = note.getInt("object_id");
                            String text = note.getString("note");
                            String timestamp = note.getString("timestamp");
                            int active = note.getInt("active");

                            String type = null;
                            // Inverse of listNameFor: schedule_list maps to event, index_list to
                            // event_type, venue_list to venue and attendee_list to attendee.
                            switch (key) {
                                case "schedule_list":
                                    type = "event";
                                    break;
                                case "index_list":
                                    type = "event_type";
                                    break;
                                case "venue_list":
                                    type = "venue";
                                    break;
                                case "attendee_list":
                                    type = "attendee";
                                    break;
                            }

                            if (type != null) {
                                NoteFavoritesDao.upsertNote(type, objectId, text, active, timestamp);
                                didApplyChanges = true;
                            }
                        } catch (JSONException e) {
                            LogUtil.logDebug(TAG, "Error when reading the notes sync response: " + e.getMessage());
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
        // Runs even when the response has no notes object, because reaching this point already
        // means the request succeeded.
        if (!unsynchronisedNotesIds.isEmpty()) {
            NoteFavoritesDao.markNotesSynchronised(unsynchronisedNotesIds);
        }

        if (didApplyChanges) {
            AndroidUtils.runOnMainThread(NoteSyncApi::notifyNotesChanged);
        }
    }

    protected JSONObject buildPayload(List<Integer> unsynchronisedNotesIds) {
        JSONObject requestBody = new JSONObject();
        Cursor cursor = NoteFavoritesDao.getUnsynchronisedNotes();
        try {
            // Columns are read by position: 0 is the id, 1 the model, 2 the object id, 3 the text,
            // 4 the timestamp and 5 the active flag.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String model = cursor.getString(1);
                int objectId = cursor.getInt(2);
                String text = cursor.getString(3);
                String timestamp = cursor.getString(4);
                int active = cursor.getInt(5);

                String key = listNameFor(model);
                // Notes of unknown models are left out of both the payload and the id list, so
                // they stay unsynchronised.
                if (key == null) {
                    continue;
                }

                unsynchronisedNotesIds.add(id);

                if (!requestBody.has(key)) {
                    requestBody.put(key, new JSONArray());
                }
                JSONArray list = requestBody.getJSONArray(key);
                JSONObject note = new JSONObject();
                note.put("object_id", objectId);
                note.put("note", text);
                // Stored timestamps are parsed as UTC and reformatted as ISO 8601 for the request.
                note.put("timestamp", DateUtil.toIso8601(DateUtil.parseUtc(timestamp)));
                note.put("active", active);
                list.put(note);
            }
        } catch (JSONException e) {
            // A JSON error ends the scan early; ids collected up to that row stay in the list, and
            // the partial payload is still sent.
            LogUtil.logDebug(TAG, "createJsonPayload: " + e.getMessage());
        } finally {
            DbUtils.closeCursor(cursor);
        }

        return requestBody;
    }

    private void handleNotesResponse(List<Integer> unsynchronisedNotesIds, boolean success, ApiRequest api, JSONObject json) {
        // A failed or null response leaves the sent notes unsynchronised, so the next run sends
        // them again.
        if (!success || json == null) {
            return;
        }

        ThreadPools.getDiskPool().executeRunnable(() -> handleNotes(json, unsynchronisedNotesIds));
    }

    private void handleSyncResult(ApiRequest.ObjectResponseCallback cb, boolean success, ApiRequest api, JSONObject json) {
        cb.onResponse(success, api, json);

        // The order of the checks matters: pending is consumed only when this run's flag was still
        // set. The running flag drops once the apply work is scheduled, before that work finishes
        // on the disk pool.
        if (syncRunning.getAndSet(false) && syncPending.getAndSet(false)) {
            requestSync();
        }
    }

    private void handleNotes(JSONObject json, List<Integer> unsynchronisedNotesIds) {
        applyNotes(json, unsynchronisedNotesIds);
    }

    private static void notifyNotesChanged() {
        EventBus.post(new NoteFavoritesDao.NotesChangedEvent());
    }

    private String listNameFor(String type) {
        switch (type) {
            case "event": return "schedule_list";
            case "venue": return "venue_list";
            case "event_type": return "index_list";
            case "attendee": return "attendee_list";
            default: return null;
        }
    }
}
