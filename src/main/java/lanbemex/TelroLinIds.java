/*
 * Collects the view ids used by the indoor map's layouts as constants, each the R.id value behind
 * it, so code finds views through these fields.
 */
package lanbemex;

/**
 * View ids of the indoor map's views, as the generated R holds them.
 */
public final class TelroLinIds {

    public static final int addressText = R.id.tv_venue_address;
    public static final int favoriteView = R.id.favorite_view;
    public static final int infoDivider = R.id.info_divider;
    public static final int infoIcon = R.id.iv_info_icon;
    /**
     * The info and nav groups mirror each other: each has a layout, icon, text and divider id.
     */
    public static final int infoLayout = R.id.rl_info_layout;
    public static final int infoText = R.id.tv_info_text;
    public static final int nameText = R.id.tv_venue_name;
    public static final int navDivider = R.id.nav_divider;
    public static final int navIcon = R.id.iv_nav_icon;
    public static final int navLayout = R.id.rl_nav_layout;
    public static final int navText = R.id.tv_nav_text;
    public static final int phoneText = R.id.tv_venue_phone;
    public static final int txtLevel = R.id.txt_level;
    public static final int upArrow = R.id.iv_up_arrow;
}
