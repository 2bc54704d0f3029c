package app.res;

import com.salesforce.dreamforce.R;

/**
 * Theme ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class ThemeResIds {

    public static final int altPhoneTheme = R.style.altPhoneTheme;
    public static final int altTabletTheme = R.style.altTabletTheme;
    public static final int phoneTheme = R.style.phoneTheme;
    public static final int secondaryPhoneTheme = R.style.secondaryPhoneTheme;
    public static final int secondaryTabletTheme = R.style.secondaryTabletTheme;
    public static final int tabletTheme = R.style.tabletTheme;

    private ThemeResIds() {
    }
}
