package analytics;

import com.selbero.azimov.model.SharedPrefsStore;

/**
 * The attendee's analytics choices, kept in the app's preferences: whether analytics is on,
 * whether events may name the user, and the user id that tracked events carry.
 */
public class OfflineSettings {

    private static final OfflineSettings INSTANCE = new OfflineSettings();

    public static OfflineSettings getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return SharedPrefsStore.getDefault().getBoolean("pref_analytics_enabled", true);
    }

    public void enable() {
        SharedPrefsStore.getDefault().putBoolean("pref_analytics_enabled", true);
    }

    public void disable() {
        SharedPrefsStore.getDefault().putBoolean("pref_analytics_enabled", false);
    }

    public boolean isUserTrackingDisabled() {
        return SharedPrefsStore.getDefault().getBoolean("pref_analytics_user_tracking_disabled", false);
    }

    public void setUserTrackingDisabled(boolean disabled) {
        SharedPrefsStore.getDefault().putBoolean("pref_analytics_user_tracking_disabled", disabled);
    }

    /**
     * The user id that tracked events carry; null while user tracking is off.
     */
    public String getUserId() {
        return isUserTrackingDisabled() ? null : SharedPrefsStore.getDefault().getString("pref_analytics_user_id", null);
    }

    public void setUserId(String userId) {
        SharedPrefsStore.getDefault().putString("pref_analytics_user_id", userId);
    }
}
