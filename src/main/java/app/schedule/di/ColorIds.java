/*
 * Mirrors colour resource ids from R under the same names as public constants for the filter
 * views. Each value is an id, not a colour: ContextCompat.getColor or Resources.getColor turns it
 * into the ARGB value for the current configuration, and ContextCompat.getColorStateList gives a
 * state list where the resource is one.
 */
package app.schedule.di;

import com.salesforce.dreamforce.R;

/**
 * Colour ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class ColorIds {

    /**
     * Every field below copies an R.color id, so each is resolved as a colour resource, and each
     * field is named exactly as in R.
     */
    public static final int filter_accent_start_color = R.color.filter_accent_start_color;
    public static final int filter_border_color = R.color.filter_border_color;
    public static final int filter_border_color_pressed = R.color.filter_border_color_pressed;
    public static final int filter_button_background = R.color.filter_button_background;
    public static final int filter_checked_border_tint = R.color.filter_checked_border_tint;
    public static final int filter_checked_stroke_color = R.color.filter_checked_stroke_color;
    public static final int filter_checked_text_tint = R.color.filter_checked_text_tint;
    public static final int filter_disabled_color = R.color.filter_disabled_color;
    public static final int filter_fixed_height = R.color.filter_fixed_height;
    public static final int filter_gradient_end_color = R.color.filter_gradient_end_color;
    public static final int filter_gradient_start = R.color.filter_gradient_start;
    public static final int filter_icon_size = R.color.filter_icon_size;
    public static final int filter_icon_tint = R.color.filter_icon_tint;
    public static final int filter_label_text = R.color.filter_label_text;
    public static final int filter_layer_color = R.color.filter_layer_color;
    public static final int filter_layer_tint = R.color.filter_layer_tint;
    public static final int filter_pressed_color = R.color.filter_pressed_color;
    public static final int filter_pressed_text_tint = R.color.filter_pressed_text_tint;
    public static final int filter_selected_text = R.color.filter_selected_text;
    public static final int filter_stroke_color = R.color.filter_stroke_color;
    public static final int filter_stroke_tint = R.color.filter_stroke_tint;
    public static final int filter_stroke_width = R.color.filter_stroke_width;
    public static final int filter_tint_base_color = R.color.filter_tint_base_color;
    public static final int filter_tint_color_light = R.color.filter_tint_color_light;
    public static final int filter_tint_top_color = R.color.filter_tint_top_color;
    public static final int filter_unchecked_text = R.color.filter_unchecked_text;
    public static final int filter_unchecked_text_tint = R.color.filter_unchecked_text_tint;

    /**
     * The private constructor of this final class leaves it a holder of static ids only; removing
     * a colour from the resources removes its R.color field, and the matching line here then fails
     * to compile.
     */
    private ColorIds() {
    }
}
