package res;

import com.salesforce.dreamforce.R;

/**
 * Array ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class ArrayRes {

    public static final int pin_marker_labels = R.array.pin_marker_labels;
    public static final int pin_marker_resources = R.array.pin_marker_resources;
    public static final int pin_options = R.array.pin_options;

    private ArrayRes() {
    }
}
