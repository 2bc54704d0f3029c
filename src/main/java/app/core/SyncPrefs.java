/*
 * Static access to sync login state kept in preferences: tokens and their expiry, user id, role,
 * permissions, profile flags, QR code, user data JSON and external account values. Every keyed
 * accessor goes through getPrefs. With attendee multi-profile on, getPrefs picks a per-user
 * SharedPrefsStore; otherwise it returns the single GlobalPrefs store, so every key points at the
 * same data. Methods without a key use the current user key from the app info, or "" when none is
 * available. clearSession wipes this state on logout while carrying a few flags across.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import app.config.AppConfig;
import app.res.BoolRes;
import app.util.LogUtil;

import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.GlobalPrefs;
import com.selbero.azimov.model.SharedPrefsStore;

import common.PreferenceEditor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SyncPrefs {
    public static void clearSession(Context context) {
        // Order matters. The token is cleared through the current user's store first, and the
        // intro flag is read before SharedPrefsStore is cleared and reset, then written back into
        // the new default store.
        clearToken(getCurrentUserKey());
        boolean hadSeenIntro = SharedPrefsStore.getDefault().getBoolean("PREF_had_seen_intro_screen", false);

        SharedPrefsStore.clearAll();
        SharedPrefsStore.reset();
        SharedPrefsStore.getDefault().putBoolean("PREF_had_seen_intro_screen", hadSeenIntro);
        // External account values are removed one by one from whichever store getExternalPrefs
        // selects.
        PreferenceEditor prefs = getExternalPrefs();
        prefs.remove("external_username");
        prefs.remove("external_password");
        prefs.remove("external_user_id");
        prefs.remove("external_user_key");
        prefs.remove("external_token");
        prefs.remove("external_user_profile_email");
        prefs.remove("external_user_profile_name");
        prefs.remove("external_user_picture_url");
        prefs.remove("external_user_picture_big_url");
        prefs.remove("pref_hybrid_at_home");

        // GlobalPrefs is fully reset only when the resource flag config is off and
        // reset_global_prefs_on_logout is true. In that case the terms-of-service flag and the
        // cluster group are read before the clear and restored afterwards. Otherwise only the two
        // social network keys are removed.
        if (!AppConfig.isResourceFlagEnabled() && context.getResources().getBoolean(BoolRes.reset_global_prefs_on_logout)) {
            // Saving TOS flag
            boolean tosFlag = GlobalPrefs.getInstance().getBoolean("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", false);
            AppInfoProvider provider = Product.getInstance().getComponent(AppInfoProvider.class);
            AppInfo info = provider.createAppInfo();
            GlobalPrefs.getInstance().clear();
            GlobalPrefs.clearInstance();
            GlobalPrefs.getInstance().putBoolean("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", tosFlag);
            provider.setClusterGroup(info.getClusterGroup());
        } else {
            GlobalPrefs.getInstance().remove("Sync_social_network_id");
            GlobalPrefs.getInstance().remove("Sync_social_network_email");
        }
    }

    public static void setUserGameRole(String key, String gameRole) {
        getPrefs(key).putString("Sync_user_game_role", gameRole);
    }

    public static void setAttendeeListOptOut(boolean optOut) {
        getPrefs(getCurrentUserKey()).putBoolean("Sync_user_attendee_list_opt_out", optOut);
    }

    public static void setHybridAtHome(boolean value) {
        getPrefs(getCurrentUserKey()).putBoolean("pref_hybrid_at_home", value);
    }


    public static void setUserPermissions(String key, String permissions) {
        getPrefs(key).putString("Sync_user_permissions", permissions);
    }

    public static void markProfileExists(String key) {
        getPrefs(key).putBoolean("Sync_user_profile_exists", true);
    }

    public static void setProfileExists(String key, boolean hasProfile) {
        getPrefs(key).putBoolean("Sync_user_profile_exists", hasProfile);
    }

    public static void setQrCode(String key, String qrCode) {
        getPrefs(key).putString("pref_qr_code", qrCode);
    }

    public static void setTopFilter(String key, int value) {
        getPrefs(key).putInt("top_filter", value);
    }

    /**
     * A read-modify-write of one JSON object stored under Sync_user_data in the current user's
     * store. Here key is a JSON field name, not a store key. If the stored JSON is malformed, the
     * error is logged and nothing is saved.
     */
    public static void setUserData(String key, String value) {
        final String userDatakey = "Sync_user_data";
        String jsonString = getUserPrefs().getString(userDatakey, "{}");
        try {
            JSONObject json = new JSONObject(jsonString);
            json.put(key, value);
            jsonString = json.toString();
            getUserPrefs().putString(userDatakey, jsonString);
        } catch (JSONException e) {
            LogUtil.logTrace("Sync", "setUserData: Error saving user data json");
        }
    }

    public static void setUserFullData(String key, String data) {
        getPrefs(key).putString("Sync_user_full_data", data);
    }

    /**
     * Always returns true.
     */
    public static boolean setOriginalSerial(String key, String originalSerial) {
        getPrefs(key).putString("Sync_original_serial", originalSerial);
        return true;
    }

    /**
     * Replaces the whole string under the same preference name that setUserData and getUserData
     * treat as a JSON object.
     */
    public static void setSyncUserData(String key, String userData) {
        getPrefs(key).putString("Sync_user_data", userData);
    }

    public static void clearToken(String key) {
        getPrefs(key).remove("Sync_token");
    }

    public static boolean hasExternalUserId() {
        return getExternalPrefs().contains("external_user_id");
    }

    public static boolean hasToken(String key) {
        return getPrefs(key).contains("Sync_token");
    }

    /**
     * Falls back to "" when the product, provider or user key is missing, so callers always get a
     * non-null key.
     */
    private static String getCurrentUserKey() {
        Product product = Product.getInstance();

        String userKey = null;
        if (product != null)
        {
            AppInfoProvider provider = product.getComponent(AppInfoProvider.class);
            if (provider != null)
            {
                userKey = provider.createAppInfo().getUserKey();
            }
        }
        if (TextUtils.isEmpty(userKey))
        {
            userKey = "";
        }
        return userKey;
    }

    public static PreferenceEditor getUserPrefs()
    {
        return getPrefs(getCurrentUserKey());
    }

    /**
     * key matters only with multi-profile on; otherwise every user shares GlobalPrefs.
     */
    public static PreferenceEditor getPrefs(String key) {
        Context context = Controller.getAppContext();
        if (AppConfig.isAttendeeMultiProfile()) {
            return SharedPrefsStore.getInstance(context, key);
        } else {
            return GlobalPrefs.getInstance();
        }
    }

    public static String getQrCode() {
        return getUserPrefs().getString("pref_qr_code", "");
    }

    public static String getRefreshToken(String key) {
        return getPrefs(key).getString("Sync_refresh_token", "");
    }

    public static String getToken() {
        // Reads the current user key's store.
        return getTokenFor(getCurrentUserKey());
    }

    public static String getTokenFor(String key) {
        return getPrefs(key).getString("Sync_token", "");
    }

    /**
     * 0 when no expiry is stored, which reads as already expired.
     */
    public static long getTokenExpires(String key) {
        return getPrefs(key).getLong("Sync_token_expires", 0);
    }

    public static int getTopFilter() {
        return getPrefs(getCurrentUserKey()).getInt("top_filter", -1);
    }

    /**
     * Returns "" when the field is missing or the stored JSON cannot be parsed.
     */
    public static String getUserData(String key) {
        final String userDatakey = "Sync_user_data";
        String jsonString = getUserPrefs().getString(userDatakey, "{}");
        String value = "";

        try {
            JSONObject json = new JSONObject(jsonString);
            value = json.optString(key);
        } catch (JSONException e) {
            LogUtil.logTrace("Sync", "getUserData: Error parsing user data json");
        }
        return value;
    }

    public static long getUserId(String key) {
        // -1 when no user id is stored.
        return getPrefs(key).getLong("Sync_user_id", -1);
    }

    public static String getOriginalSerial(String key) {
        return getPrefs(key).getString("Sync_original_serial", null);
    }

    public static boolean isAttendeeListOptedOut() {
        return getPrefs(getCurrentUserKey()).getBoolean("Sync_user_attendee_list_opt_out", false);
    }

    public static boolean hasProfile(String key) {
        return getPrefs(key).getBoolean("Sync_user_profile_exists", false);
    }

    public static String getUserGameRole()
    {
        return getPrefs(getCurrentUserKey()).getString("Sync_user_game_role", "");
    }

    public static boolean isHybridAtHome()
    {
        return getPrefs(getCurrentUserKey()).getBoolean("pref_hybrid_at_home", false);
    }

    /**
     * Permissions are stored as a JSON object mapping names to numbers, and only names whose value
     * is 1 are returned, so {"edit":1,"view":0} gives [edit]. The literal "[]", a missing value
     * (read as "{}") and parse errors all give an empty list; the parse-error and "[]" cases
     * return the immutable empty list.
     */
    public static List<String> getUserPermissions() {
        List<String> result = Collections.emptyList();
        PreferenceEditor prefs = getPrefs(getCurrentUserKey());
        String permissionsString = prefs.getString("Sync_user_permissions", "{}");
        if (!TextUtils.equals(permissionsString, "[]")) {
            try {
                JSONObject json = new JSONObject(permissionsString);
                result = new ArrayList<String>(json.length());
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (json.optInt(key) == 1) {
                        result.add(key);
                    }
                }
            } catch (JSONException e) {
                LogUtil.logDebugOrError("Sync", "Error parsing auth permission", e);
            }
        }
        return result;
    }

    /**
     * Its switch is separate from the one in getPrefs, so external values and sync values can live
     * in different stores; the per-user store here always uses the current user key.
     */
    public static PreferenceEditor getExternalPrefs() {
        Context context = Controller.getAppContext();
        if (AppConfig.isAttendeeMultiExternalAccount()) {
            return SharedPrefsStore.getInstance(context, getCurrentUserKey());
        } else {
            return GlobalPrefs.getInstance();
        }
    }

    public static String getExternalToken() {
        // Missing external values read as "", and the expiry below reads as 0.
        String ret = getExternalPrefs().getString("external_token", "");
        return ret;
    }

    public static String getExternalUserId() {
        return getExternalPrefs().getString("external_user_id", "");
    }

    public static String getExternalRefreshToken() {
        String ret = getExternalPrefs().getString("external_refresh_token", "");
        return ret;
    }

    public static long getExternalTokenExpires() {
        return getExternalPrefs().getLong("external_token_expires", 0);
    }
}
