package res;

import com.salesforce.dreamforce.R;

/**
 * Boolean ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class BooleanRes {

    public static final int listEnabled = R.bool.listEnabled;
    public static final int tileOverlayEnabled = R.bool.tileOverlayEnabled;

    private BooleanRes() {
    }
}
