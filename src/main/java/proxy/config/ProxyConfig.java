/*
 * Reads proxy-related settings from Settings by fixed string keys and passes each lookup a
 * default, taken from ProxyKeys or a literal. The class keeps no state, so its getters can be
 * called in any order, and each call queries Settings anew. Most getters return a string or a flag
 * directly. Two getters parse stored text into a JSONObject and return null when that text is not
 * valid JSON. getRegistrationErrorMapping also returns null when nothing is stored.
 */
package proxy.config;

import com.pritelor.proxy.ProxyKeys;

import app.util.AndroidUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.Settings;

public class ProxyConfig {

    public String getProxyVersion() {
        // Version text is read under an API key, unlike the display strings below, which use
        // SEMANTICS keys.
        return Settings.getString("API_EB_proxy_version", ProxyKeys.DEFAULT_VERSION);
    }

    public String getRegistrationPendingAffirmativeTitle() {
        return Settings.getString("SEMANTICS_EB_proxy_registration_pending_affirmative_title", ProxyKeys.DEFAULT_REGISTRATION_PENDING_AFFIRMATIVE_TITLE);
    }

    public String getRegistrationPendingRemovalMessage() {
        return Settings.getString("SEMANTICS_EB_proxy_registration_pending_removal_message",
                ProxyKeys.DEFAULT_REGISTRATION_PENDING_REMOVAL_MESSAGE);
    }

    public String getRegistrationPendingNegativeTitle() {
        return Settings.getString("SEMANTICS_EB_proxy_registration_pending_negative_title", ProxyKeys.DEFAULT_REGISTRATION_PENDING_NEGATIVE_TITLE);
    }

    /**
     * Returns a boxed Boolean, so a caller that unboxes it relies on Settings not returning null.
     */
    public Boolean isRegistrationDropSwapEnabled() {
        return Settings.getBoolean("CONFIG_proxy_registration_dropswap_enabled", false);
    }

    public String getEventCode() {
        // Uses getStringValue with an empty-string default, not getString with a ProxyKeys default
        // as its neighbours do.
        return Settings.getStringValue("API_EB_proxy_event_code", "");
    }

    public JSONArray getFavoriteTypesToSync() {
        // The default is JSON text for an empty array, so an unset key still yields an array to
        // iterate.
        return Settings.getJsonArray("API_EB_proxy_favorite_types_to_sync", "[]");
    }

    public String getGenericErrorMessage() {
        return Settings.getString("SEMANTICS_proxy_generic_error_message", ProxyKeys.DEFAULT_ERROR_MESSAGE);
    }

    public String getProxyHost() {
        return Settings.getString("API_EB_proxy_host", ProxyKeys.DEFAULT_HOST);
    }

    public String getMeetingOrganizerTitle() {
        return Settings.getString("SEMANTICS_EB_proxy_meeting_organizer_title", ProxyKeys.DEFAULT_MEETING_ORGANIZER_TITLE);
    }

    public String getMeetingParticipantsTitle() {
        return Settings.getString("SEMANTICS_EB_proxy_meeting_participants_title", ProxyKeys.DEFAULT_MEETING_PARTICIPANTS_TITLE);
    }

    /**
     * If the stored or default text fails to parse, the caught exception leaves the result null
     * rather than an empty object.
     */
    public JSONObject getMeetingStatusMapping() {
        final String mappingStr = Settings.getString("CONFIG_EB_proxy_meeting_status_mapping",
                ProxyKeys.DEFAULT_MEETING_STATUS_MAPPING);

        JSONObject mapping = null;
        try {
            // For example, stored text {"a":"b"} yields a one-entry object, while "abc" throws
            // JSONException and the method returns null.
            mapping = new JSONObject(mappingStr);
        } catch (JSONException ignored) {

        }

        return mapping;
    }

    public String getMeetingStatusTitle() {
        return Settings.getString("SEMANTICS_EB_proxy_meeting_status_title", ProxyKeys.DEFAULT_MEETING_STATUS_TITLE);
    }

    public String getMeetingsDefaultTopRightIconName() {
        return Settings.getString("CONFIG_proxy_meetings_default_top_right_icon_name",
                ProxyKeys.DEFAULT_MEETINGS_TOP_RIGHT_ICON_NAME);
    }

    public boolean usesMeetingsTopRightIcon() {
        // Defaults to true, so the icon is used unless this key turns it off.
        return Settings.getBoolean("CONFIG_proxy_meetings_uses_top_right_icon", true);
    }

    /**
     * Shares ProxyKeys.DEFAULT_ERROR_MESSAGE with getGenericErrorMessage, so both give the same
     * default text.
     */
    public String getMissingClusterGroupErrorMessage() {
        return Settings.getString("SEMANTICS_proxy_request_missing_cluster_group_error_message",
                ProxyKeys.DEFAULT_ERROR_MESSAGE);
    }

    public String getMissingClusterGroupErrorTitle() {
        return Settings.getString("SEMANTICS_proxy_request_missing_cluster_group_error_title",
                ProxyKeys.DEFAULT_MISSING_CLUSTER_GROUP_ERROR_TITLE);
    }

    public String getRegistrationAddSuccessMessage() {
        return Settings.getString("SEMANTICS_EB_proxy_registration_add_success_message",
                ProxyKeys.DEFAULT_REGISTRATION_ADD_SUCCESS_MESSAGE);
    }

    public String getRegistrationAddWaitlistMessage() {
        return Settings.getString("SEMANTICS_EB_proxy_registration_add_waitlist_message",
                ProxyKeys.DEFAULT_REGISTRATION_ADD_WAITLIST_MESSAGE);
    }

    /**
     * Reads the raw value with no default, so there is no fallback mapping: an absent, empty or
     * invalid value gives null.
     */
    public JSONObject getRegistrationErrorMapping() {
        final String mappingStr = Settings.getRawString("CONFIG_EB_proxy_registration_error_mapping");

        // Empty or missing text skips parsing entirely and falls through to the null return.
        if (AndroidUtils.hasText(mappingStr)) {
            try {
                return new JSONObject(mappingStr);
            } catch (JSONException ignored) {
            }
        }

        return null;
    }

    public String getRegistrationFailureMessage() {
        return Settings.getString("API_registration_failure_message", ProxyKeys.DEFAULT_REGISTRATION_FAILURE_MESSAGE);
    }

    public String getRegistrationRemoveSuccessMessage() {
        return Settings.getString("SEMANTICS_EB_proxy_registration_remove_success_message",
                ProxyKeys.DEFAULT_REGISTRATION_REMOVE_SUCCESS_MESSAGE);
    }

    public Boolean isSideMenuSurveyCountCheckEnabled() {
        return Settings.getBoolean("CONFIG_side_menu_survey_count_check_enabled", false);
    }

    public Boolean shouldSyncPushFavorites() {
        // Defaults to true, unlike the other feature flags here, which default to false.
        return Settings.getBoolean("CONFIG_sync_push_favorites_to_eb", true);
    }

    public boolean isRecommendationNotLoggedInProxyEnabled() {
        return Settings.getBoolean("CONFIG_recommendation_not_logged_in_proxy_enabled", false);
    }

    public Long getSideMenuSurveyCountRefreshTime() {
        // Defaults to 3600 when the key is unset.
        return Settings.getLong("CONFIG_side_menu_survey_count_refresh_time", 3600L);
    }

    /**
     * This and the next three uses* flags default to false, so each feature stays off unless its
     * key enables it.
     */
    public boolean usesFavorites() {
        return Settings.getBoolean("CONFIG_proxy_uses_favorites", false);
    }

    public boolean usesMeetings() {
        return Settings.getBoolean("CONFIG_proxy_uses_meetings", false);
    }

    public boolean usesPersonalTimes() {
        return Settings.getBoolean("CONFIG_proxy_uses_personal_times", false);
    }

    public boolean usesRegistrations() {
        return Settings.getBoolean("CONFIG_proxy_uses_registrations", false);
    }
}
