package res;

import com.salesforce.dreamforce.R;

/**
 * Style ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class VenueCategoryObject {

    public static final int radioButtonTheme = R.style.radioButtonTheme;

    private VenueCategoryObject() {
    }
}
