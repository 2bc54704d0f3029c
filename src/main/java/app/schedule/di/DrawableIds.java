/*
 * Mirrors drawable resource ids from R under the same names as public constants; each is an id
 * that ContextCompat.getDrawable or a view's setBackgroundResource turns into a drawable.
 */
package app.schedule.di;

import com.salesforce.dreamforce.R;

/**
 * Drawable ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class DrawableIds {

    public static final int filter_background_gradient = R.drawable.filter_background_gradient;
    public static final int filter_background_layered = R.drawable.filter_background_layered;
    public static final int filter_background_states = R.drawable.filter_background_states;
    public static final int filter_base = R.drawable.filter_base;
    public static final int ic_clock = R.drawable.ic_clock;
    public static final int view_checked_tint = R.drawable.view_checked_tint;
    public static final int view_unchecked_tint = R.drawable.view_unchecked_tint;

    /**
     * Never instantiated: private constructor, final class.
     */
    private DrawableIds() {
    }
}
