package res;

import com.salesforce.dreamforce.R;

/**
 * Style ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class StyleResIds {

    public static final int settingsBodyText = R.style.settingsBodyText;

    private StyleResIds() {
    }
}
