/*
 * Holds the boolean resource ids of the generated R class as constants. Each value is an id to
 * pass to Resources.getBoolean, not the flag itself.
 */
package res;

import com.salesforce.dreamforce.R;

/**
 * Boolean ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class BoolRes {

    public static final int loggingEnabled = R.bool.loggingEnabled;
    public static final int resourceFlag = R.bool.resourceFlag;
    public static final int settingsShowAnalyticsOptin = R.bool.settingsShowAnalyticsOptin;
    public static final int settingsShowAnalyticsTrackUserId = R.bool.settingsShowAnalyticsTrackUserId;
    public static final int tablet = R.bool.tablet;
    public static final int tabletEnabled = R.bool.tabletEnabled;
    public static final int twoPanes = R.bool.twoPanes;

    /**
     * Like the fields above, this copies the R field of the same name, so renaming the resource
     * means renaming it here too.
     */
    public static final int login_required = R.bool.login_required;
    private BoolRes() {
    }
}
