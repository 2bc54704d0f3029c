package app.res;

import com.salesforce.dreamforce.R;

/**
 * Boolean ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class BoolRes {

    public static final int isTablet = R.bool.isTablet;
    public static final int reset_global_prefs_on_logout = R.bool.reset_global_prefs_on_logout;

    private BoolRes() {
    }
}
