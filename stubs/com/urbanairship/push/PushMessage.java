/*
 * Stand-in for Urban Airship's push message: a push as the bundle it arrived in. Its fields are read
 * from the bundle under these keys: "alert", "title", "send_id", "message_id" (the inbox message it
 * tells of) and "actions" (a JSON object of action names and values).
 */
package com.urbanairship.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.urbanairship.actions.ActionValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushMessage implements Parcelable {

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle == null ? new Bundle() : pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString("alert");
    }

    public String getTitle() {
        return pushBundle.getString("title");
    }

    public String getSendId() {
        return pushBundle.getString("send_id");
    }

    /** The id of the inbox message that the push tells of, or null. */
    public String getRichPushMessageId() {
        return pushBundle.getString("message_id");
    }

    /** The push's actions by name; none when it has none or they cannot be read. */
    public Map<String, ActionValue> getActions() {
        Map<String, ActionValue> actions = new HashMap<>();
        String json = pushBundle.getString("actions");
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    actions.put(key, new ActionValue(object.opt(key)));
                }
            } catch (JSONException e) {
                actions.clear();
            }
        }
        return actions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(pushBundle);
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source.readBundle(PushMessage.class.getClassLoader()));
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
