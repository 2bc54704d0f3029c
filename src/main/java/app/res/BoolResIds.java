package app.res;

import com.salesforce.dreamforce.R;

/**
 * Boolean ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class BoolResIds {

    public static final int show_device_id = R.bool.show_device_id;
    public static final int tosEnabled = R.bool.tosEnabled;

    private BoolResIds() {
    }
}
