/*
 * Fetches extra per-attendee data for one profile user from the attendee_data endpoint and stores
 * it locally. start() first reads whether the last stored sync time falls inside the sync window.
 * requestSync() then skips the request when it does, or when the network check fails and shows its
 * message. A successful response is handled on the disk pool: each top-level key is saved as one
 * attendee's record, the sync time is stored, and a sections refresh event is posted.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.model.AttendeeSyncTime;
import com.selbero.azimov.model.AuxAttendeeData;

import app.core.EbApiRequest;
import app.core.ThreadPools;

import app.util.ApiSupport;
import app.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.config.AppConfig;

import api.ApiEndpoint;

import org.json.JSONException;
import org.json.JSONObject;

import bus.EventBus;

import events.SectionsRefreshEvent;

import app.res.StringRes;

public class AuxAttendeeSync {
    private String profileUserId;
    /**
     * Set only by loadProfile and read by requestSync, so start() must run loadProfile first or
     * the window check is ignored.
     */
    private boolean synced;

    public AuxAttendeeSync(String profileUserId) {
        this.profileUserId = profileUserId;
    }

    private void loadProfile() {
        synced = new AttendeeSyncTime(profileUserId).isWithinSyncWindow();
    }

    public static boolean isAttendeeSyncEnabled() {
        return AppConfig.isAttendeeJsonDataExtensions();
    }

    private void onSyncComplete(JSONObject json) {
        syncAttendees(json);
        // The sync time is stored only after every entry has been handled, so an exception while
        // saving leaves the window closed and a later start() requests again.
        markSynced();

        EventBus.post(new SectionsRefreshEvent());
    }

    /**
     * A failed response saves nothing and stores no sync time.
     */
    private void onResponse(boolean success, ApiRequest request, JSONObject response) {
        if (!success) {
            return;
        }

        ThreadPools.getDiskPool().executeRunnable(() -> onSyncComplete(response));
    }

    private void requestSync() {
        if (synced) {
            return;
        }

        if (!ApiSupport.requireNetworkWithMessage(StringRes.network_unavailable)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("profile_user_id", profileUserId);

        EbApiRequest.create(ApiEndpoint.attendee_data)
                .get()
                .withParams(params)
                .withObjectCallback(this::onResponse)
                .enqueue();
    }

    public void start() {
        loadProfile();
        requestSync();
    }

    /**
     * Each key of response is an attendee id whose value must be a JSON object. An entry whose
     * value is not an object throws JSONException, which is logged, and the loop goes on with the
     * remaining keys.
     */
    public void syncAttendees(JSONObject response) {
        Iterator<String> keys = response.keys();
        while (keys.hasNext()) {
            String attendeeId = keys.next();

            try {
                AuxAttendeeData auxAttendeeData = new AuxAttendeeData(
                        profileUserId,
                        attendeeId,
                        response.getJSONObject(attendeeId));

                auxAttendeeData.save();
            } catch (JSONException e) {
                LogUtil.logDebug("AuxAttendeeSyncApi", e.getMessage());
            }
        }
    }

    public void markSynced() {
        AttendeeSyncTime syncTime = new AttendeeSyncTime(profileUserId);
        syncTime.saveSyncTime();
    }
}
