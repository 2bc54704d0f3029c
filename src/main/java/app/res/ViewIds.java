/*
 * Mirrors view ids from R under the same names, for lookups such as findViewById; app.resourceids
 * has another class named ViewIds with other ids, so imports must pick the right package.
 */
package app.res;

import com.salesforce.dreamforce.R;

/**
 * View ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class ViewIds {

    public static final int arrow = R.id.arrow;
    public static final int card_title = R.id.card_title;
    public static final int divider = R.id.divider;
    public static final int icon = R.id.icon;
    public static final int image = R.id.image;
    public static final int label = R.id.label;
    public static final int subtitle = R.id.subtitle;
    public static final int text = R.id.text;
    public static final int title = R.id.title;
    public static final int title2 = R.id.title2;
    public static final int toggle_row = R.id.toggle_row;

    private ViewIds() {
    }
}
