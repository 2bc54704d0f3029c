package ids;

import com.salesforce.dreamforce.R;

/**
 * Integer ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class IntegerIds {

    public static final int blurRadius = R.integer.blurRadius;
    public static final int blurredBackgroundAlpha = R.integer.blurredBackgroundAlpha;

    private IntegerIds() {
    }
}
