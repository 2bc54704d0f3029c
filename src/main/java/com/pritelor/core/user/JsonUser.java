package com.pritelor.core.user;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import usermodel.UserProfile;

/**
 * A user profile read from a login response ({"user": {..., "profile": {"data": {...}}}}) or from
 * a profile update ({"data": {...}}). Fields the JSON lacks stay unknown (null); every string field
 * of the data also goes into the metadata.
 */
public class JsonUser extends UserProfile {
    public JsonUser(JSONObject json) throws JSONException {
        super(null, null, null, null, null, null, null, null);
        JSONObject user = json.has("user") ? json.getJSONObject("user") : json;
        JSONObject profile = user.optJSONObject("profile");
        JSONObject data = profile != null ? profile.optJSONObject("data") : user.optJSONObject("data");
        if (data == null) {
            data = user;
        }
        setFirstName(read(data, user, "first_name"));
        setLastName(read(data, user, "last_name"));
        setProfileName(read(data, user, "name"));
        setPictureUrl(read(data, user, "picture_url"));
        setPictureBigUrl(read(data, user, "picture_big_url"));
        setEmail(read(data, user, "email"));
        setDisplayType(read(data, user, "details_display_type"));
        String active = read(data, user, "active");
        if (active != null) {
            setActive("1".equals(active) || "true".equalsIgnoreCase(active));
        }
        Map<String, String> metadata = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = data.opt(key);
            if (value instanceof String) {
                metadata.put(key, (String) value);
            }
        }
        setMetadata(metadata);
    }

    private static String read(JSONObject data, JSONObject user, String key) {
        JSONObject from = data.has(key) ? data : user;
        return from.has(key) && !from.isNull(key) ? from.optString(key) : null;
    }
}
