package app.config;

import app.res.Settings;
import app.res.StringRes;

/**
 * Static accessors over the SEMANTICS_ settings keys of the texts that sharing the app or a pin uses. A share text
 * that is not configured is null, so that the caller can build its own default.
 */
public class ShareStrings {

    public static String shareText() {
        return Settings.getString("SEMANTICS_share_text");
    }

    public static String shareSubject() {
        return Settings.getString("SEMANTICS_share_subject");
    }

    public static String twitterShareText() {
        return Settings.getString("SEMANTICS_twitter_share_text");
    }

    /**
     * The app's title, the app's name when none is configured.
     */
    public static String getAppTitle() {
        return Settings.getStringOrResource("SEMANTICS_app_title", StringRes.app_name);
    }
}
