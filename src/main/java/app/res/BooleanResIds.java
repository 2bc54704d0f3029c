package app.res;

import com.salesforce.dreamforce.R;

/**
 * Boolean ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class BooleanResIds {

    public static final int colorStatusBar = R.bool.colorStatusBar;
    public static final int isTablet = R.bool.isTablet;

    private BooleanResIds() {
    }
}
