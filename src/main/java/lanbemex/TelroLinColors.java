/*
 * Collects the colour resource ids of the indoor map's views as constants, each the matching
 * lanbemex R.color value, so views refer to colours through these fields.
 */
package lanbemex;

/**
 * Colour ids of the indoor map's views, as the generated R holds them.
 */
public final class TelroLinColors {

    public static final int arrowTint = R.color.lanbemex_arrow_tint;
    public static final int dividerColor = R.color.lanbemex_divider;
    public static final int iconTint = R.color.lanbemex_icon_tint;
    public static final int itemBackground = R.color.lanbemex_level_item_background;
    public static final int itemTextColor = R.color.lanbemex_level_item_text;
    public static final int levelTextColor = R.color.lanbemex_level_text;
    /**
     * The selected pair differs from the item pair, so a chosen level row can be coloured apart
     * from the rest.
     */
    public static final int selectedBackground = R.color.lanbemex_level_selected_background;
    public static final int selectedTextColor = R.color.lanbemex_level_selected_text;
    public static final int subtitleColor = R.color.lanbemex_subtitle;
    public static final int textTint = R.color.lanbemex_text_tint;
    public static final int titleColor = R.color.lanbemex_title;
}
