package app.res;

import com.salesforce.dreamforce.R;

/**
 * Style ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class VenueCategoryObject {

    public static final int dialogTheme = R.style.dialogTheme;
    public static final int rowTheme = R.style.rowTheme;
    public static final int search_toolbar_theme = R.style.search_toolbar_theme;

    private VenueCategoryObject() {
    }
}
