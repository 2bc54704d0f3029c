package app.config;

import app.res.Settings;

/**
 * The pages a web view opens when its link names none: the event's primary default url, then its
 * fallback; null when the settings give none.
 */
public final class DefaultUrls {

    private DefaultUrls() {
    }

    public static String getPrimaryUrl() {
        return Settings.getString("CONFIG_webview_default_url");
    }

    public static String getFallbackUrl() {
        return Settings.getString("CONFIG_webview_fallback_url");
    }
}
