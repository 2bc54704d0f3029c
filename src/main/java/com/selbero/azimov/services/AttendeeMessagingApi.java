package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import api.ApiEndpoint;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.SharedPrefsStore;

import common.ResultCallback;

import app.core.EbApiRequest;
import app.core.SyncPrefs;

import app.data2.DirectMessages;

import bus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateUtil;
import app.util.LogUtil;

/**
 * API for the attendee messaging features. Both the instant
 * and the email messaging APIs are combined in the same API.
 */
public class AttendeeMessagingApi {

    protected static AttendeeMessagingApi instance;

    protected AttendeeMessagingApi() {
        // no instances (except for the singleton)
    }

    /**
     * @return service instance
     */
    public static AttendeeMessagingApi getInstance() {
        if (AttendeeMessagingApi.instance == null) {
            AttendeeMessagingApi.instance = new AttendeeMessagingApi();
        }

        return AttendeeMessagingApi.instance;
    }

    /**
     * @param attendee Attendee instance or null if attendee is unavailable
     * @return true if the attendee has access to direct messaging
     */
    public static boolean isInstantAllowed(final Attendee attendee) {
        if (attendee == null) {
            return false;
        }

        final String instant = attendee.getDataExtension("allow_instant");
        return !TextUtils.isEmpty(instant) && instant.equals("1");
    }

    /**
     * @param c context instance
     * @param attendee Attendee instance or null if attendee is unavailable
     * @return true if the attendee has access to email messaging
     */
    public static boolean isEmailAllowed(final Context c, final Attendee attendee) {
        if (attendee == null) {
            return false;
        }

        final String email = attendee.getDataExtension("allow_email");
        return !TextUtils.isEmpty(email) && email.equals("1");
    }

    /**
     * @param c context instance
     * @param attendee Attendee instance
     * @return true if the attendee has a registered email
     */
    public static boolean hasEmail(final Context c, final Attendee attendee) {
        if (attendee == null) {
            return false;
        }

        final String email = attendee.getDataExtension("has_email");
        return !TextUtils.isEmpty(email) && email.equals("1");
    }

    /**
     * @return true if the attendee allows direct messaging, read from the
     *         stored user data or from the current attendee
     */
    public static boolean isInstantEnabled() {
        // First try to read the setting from the prefs
        Boolean enabled = null;

        if (!SharedPrefsStore.getDefault().getBoolean("pref_read_profile_from_db", false)) {
            final String pref = SyncPrefs.getUserData("allow_instant");
            if (!TextUtils.isEmpty(pref)) {
                enabled = Boolean.valueOf(pref.equals("1"));
            }
        }

        if (enabled == null) {
            enabled = AttendeeMessagingApi.isInstantAllowed(AttendeeService.getInstance().getAttendee());
        }

        return enabled;
    }

    /**
     * @param c context instance
     * @return true if the current attendee allows email messaging
     */
    public static boolean isEmailEnabledForUser(final Context c) {
        return AttendeeMessagingApi.isEmailAllowed(c, AttendeeService.getInstance().getAttendee());
    }

    /**
     * @param c context instance
     * @return true if the feature is on for the current event
     */
    public static boolean isInstantMessagingFeatureOn(final Context c) {
        return FeatureRestrictions.getInstance().isFeatureEnabled(FeatureRestrictions.RestrictedFeature.attendee_messaging_instant);
    }

    /**
     * @param c context instance
     * @return true if the feature is on for the current event
     */
    public static boolean isEmailMessagingFeatureOn(final Context c) {
        return FeatureRestrictions.getInstance().isFeatureEnabled(FeatureRestrictions.RestrictedFeature.attendee_messaging_email);
    }

    /**
     * Event generated when the number of unread direct messages changes.
     */
    public static class UnreadCountEvent {
        public UnreadCountEvent(final int count) {
            // nothing additional to do here
        }
    }

    /**
     * Marks messages between the attendee and the userId as read
     * and sends out an event.
     *
     * @param c context instance
     * @param userId int the id of the user
     */
    public void markRead(final Context c, final int userId) {
        DirectMessages.markRead(userId);

        // Send out a change event
        EventBus.post(new AttendeeMessagingApi.UnreadCountEvent(userId));
    }

    /**
     * @param c context instance
     * @return true if the attendee has (any) email access
     */
    public boolean hasEmailAccess(final Context c) {
        return AttendeeMessagingApi.hasEmail(c, AttendeeService.getInstance().getAttendee());
    }

    /**
     * Sets if the attendee has access to direct messaging
     *
     * @param allowed boolean
     * @param callback callback to invoke after the operation
     */
    public void setInstantAllowed(final boolean allowed, final ResultCallback callback) {
        this.updateSetting(allowed, callback, "allow_instant");
    }

    /**
     * Sets if the attendee has access to email messaging
     *
     * @param allowed boolean
     * @param callback callback to invoke after the operation
     */
    public void setEmailAllowed(final boolean allowed, final ResultCallback callback) {
        this.updateSetting(allowed, callback, "allow_email");
    }

    /**
     * Called after the profile update to store the value on
     * success and notify the callback.
     *
     * @param key String pref key
     * @param value String value
     * @param callback callback to invoke after the operation
     * @param result boolean operation result
     */
    private static void saveAndNotify(final String key,
            final String value,
            final ResultCallback callback,
            final Boolean result) {
        if (result != null && result.booleanValue()) {
            SyncPrefs.setUserData(key, value);
        }

        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Updates a messaging setting on the server and notifies the callback once done
     *
     * @param allowed boolean setting state
     * @param callback callback to invoke after the operation
     * @param key String pref key
     */
    private void updateSetting(final boolean allowed, final ResultCallback callback, final String key) {
        final HashMap attribs = new HashMap<>(3);

        final String value = allowed ? "1" : "0";
        attribs.put(key, value);

        AttendeeService.getInstance().updateProfile(attribs, null, new ResultCallback() {
            @Override
            public void onResult(final Boolean result) {
                saveAndNotify(key, value, callback, result);
            }
        });
    }

    /**
     * Sends an email request to the server. The callback is invoked
     * when the response becomes available.
     *
     * @param recipientId long ID of the recipient
     * @param subject String message subject
     * @param message String message body
     * @param callback callback to invoke after the operation
     */
    public void sendEmail(final long recipientId,
            final String subject,
            final String message,
            final ResultCallback callback) {
        final Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("recipient_id", Long.toString(recipientId));
        params.put("subject", subject);
        params.put("message", message);

        EbApiRequest.create(ApiEndpoint.message_email)
                .withParams(params)
                .withObjectCallback(new ApiRequest.ObjectResponseCallback() {
                    @Override
                    public void onResponse(final boolean result,
                            final ApiRequest request,
                            final JSONObject responseObject) {
                        callback.onResult(result);
                    }
                }).enqueue();
    }

    /**
     * Event generated when the DB sync completes.
     */
    public static class SyncCompleteEvent {
        // nothing for now
    }

    /**
     * Event generated when new messages become available.
     */
    public static class NewMessagesEvent {
        public boolean newMessages;

        public List<Integer> senderIds;

        public NewMessagesEvent(final boolean newMessages, final List<Integer> senderIds) {
            this.newMessages = newMessages;
            this.senderIds = senderIds;
        }
    }

    /**
     * Synchronises direct messages between the device and the server.
     *
     * @param c context instance
     */
    public void syncDirectMessages(final Context c) {
        if (!AttendeeMessagingApi.isInstantMessagingFeatureOn(c)) {
            return;
        }

        // Require a session
        if (!AttendeeService.getInstance().hasActiveSession()) {
            return;
        }

        final long attendeeId = AttendeeService.getInstance().getAttendeeId();
        Cursor cursor = DirectMessages.getUnsynchronised();
        final List<Integer> ids = new ArrayList<Integer>(cursor.getCount());

        final ApiRequest request = EbApiRequest.create(ApiEndpoint.message_sync);

        final Map<String, Object> params = new HashMap<String, Object>();
        final JSONArray messages = new JSONArray();

        // If there are any new messages, send the sync request, otherwise
        // load all the messages for this user
        if (cursor.getCount() > 0) {
            try {
                int i = 0;
                while (cursor.moveToNext()) {
                    final int id = cursor.getInt(0);
                    final int recipientId = cursor.getInt(1);
                    final String message = cursor.getString(3);
                    final String timestamp = cursor.getString(4);
                    final String uuid = cursor.getString(5);

                    ids.add(Integer.valueOf(id));
                    final JSONObject object = new JSONObject();
                    object.put("sender_id", attendeeId);
                    object.put("recipient_id", recipientId);
                    object.put("message", message);
                    object.put("timestamp", DateUtil.toIso8601(DateUtil.parseUtc(timestamp)));
                    object.put("uuid", uuid);
                    messages.put(i++, object);
                }
            }
            catch (JSONException e) {
                LogUtil.logDebug("AttendeeMessagingApi", "Error when building the direct messages JSON payload");
                return;

            }
        }
        else {
            params.put("user_id", AttendeeService.getInstance().getAttendeeId());
            request.get();
        }

        // Close the cursor
        cursor.close();

        params.put("messages", messages.toString());

        request.withParams(params)
                .withVersionKey("PREF_DIRECT_MESSAGES_SYNC_VERSION")
                .withObjectCallback(new ApiRequest.ObjectResponseCallback() {
                    @Override
                    public void onResponse(final boolean result,
                            final ApiRequest request,
                            final JSONObject responseObject) {
                        if (result) {
                            try {
                                final JSONArray messages = responseObject.getJSONArray("messages");
                                if (messages.length() > 0) {
                                    final List<Integer> senders = new ArrayList<Integer>(messages.length());
                                    boolean newMessages = false;
                                    boolean received = false;

                                    for (int i = 0; i < messages.length(); i++) {
                                        final JSONObject object = messages.getJSONObject(i);
                                        final int senderId = object.getInt("sender_id");
                                        final int recipientId = object.getInt("recipient_id");
                                        final boolean sent = senderId == attendeeId;
                                        final int userId = sent
                                                ? recipientId
                                                : senderId;

                                        final boolean added = DirectMessages.insertMessage(userId,
                                                sent,
                                                object.getString("message"),
                                                object.getString("timestamp"),
                                                object.getString("uuid"));

                                        if (added) {
                                            senders.add(Integer.valueOf(userId));
                                            newMessages = true;
                                            received |= !sent;
                                        }
                                    }

                                    // Generate an event to signal the new message
                                    if (newMessages) {
                                        EventBus.post(new NewMessagesEvent(received, senders));
                                    }
                                }

                                // Mark the sent messages as synchronised and mark the
                                // operation complete
                                if (!ids.isEmpty()) {
                                    DirectMessages.markSynchronized(ids);

                                    EventBus.post(new SyncCompleteEvent());
                                }
                            }
                            catch (JSONException e) {
                                LogUtil.logDebug("AttendeeMessagingApi", "Error when reading the direct messages sync response");
                            }
                        }
                    }
                }).enqueue();
    }
}
