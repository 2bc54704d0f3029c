package app.resourceids;

import com.salesforce.dreamforce.R;

/**
 * Layout ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class LayoutIds {

    public static final int surveyFragment = R.layout.surveyFragment;

    private LayoutIds() {
    }
}
