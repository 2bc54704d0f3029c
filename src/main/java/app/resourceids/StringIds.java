package app.resourceids;

import com.salesforce.dreamforce.R;

/**
 * String ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class StringIds {

    public static final int surveyError = R.string.surveyError;
    public static final int surveySubmitted = R.string.surveySubmitted;

    private StringIds() {
    }
}
