package api;

import android.text.TextUtils;

import app.res.Settings;

/**
 * The event API's endpoints. Each one's path is the setting "API_" + its name (a relative path is
 * taken from the base URL, setting "API_base_url"); an endpoint without a path is disabled.
 */
public enum ApiEndpoint {
    action_add_actions,
    action_get_rank,
    action_get_sections,
    action_leaderboard,
    attendee_data,
    create_account(false),
    favorite_sync,
    feedback_sync,
    live_authenticate(false),
    logout,
    magic_link(false),
    message_email,
    message_sync,
    note_sync,
    poll_sync,
    profile_get_categories,
    profile_picture,
    profile_update,
    psn_message_detail,
    psn_message_like,
    psn_messages,
    recommendations,
    session_info,
    sessions_with_polls,
    stream_sync,
    themes;

    private final boolean authToken;
    private String urlPostfix = "";

    ApiEndpoint() {
        this(true);
    }

    ApiEndpoint(boolean authToken) {
        this.authToken = authToken;
    }

    public static String getBaseUrl() {
        return Settings.getString("API_base_url", "");
    }

    private String getPath() {
        return Settings.getString("API_" + name(), "");
    }

    public boolean isEnabled() {
        return !TextUtils.isEmpty(getPath());
    }

    /** Signed with the HMAC credentials when the setting "API_<name>_secure" is on. */
    public boolean isSecure() {
        return Settings.getBoolean("API_" + name() + "_secure", Boolean.FALSE);
    }

    public boolean needsAuthToken() {
        return authToken;
    }

    public void setUrlPostfix(String urlPostfix) {
        this.urlPostfix = urlPostfix != null ? urlPostfix : "";
    }

    public String getUrl() {
        String path = getPath();
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            String base = getBaseUrl();
            if (base.endsWith("/") && path.startsWith("/")) {
                path = path.substring(1);
            } else if (!base.isEmpty() && !base.endsWith("/") && !path.startsWith("/")) {
                path = "/" + path;
            }
            path = base + path;
        }
        return path + urlPostfix;
    }
}
