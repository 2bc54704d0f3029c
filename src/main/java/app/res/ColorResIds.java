/*
 * Collects color ids as public static final ints in two groups. The first is 123 literal constants
 * named color_ plus a letter and an optional digit. The second has one field per named color, each
 * taking its value from the R.color field of the same name. There is no logic or state beyond
 * these constants, so callers only read them, and a literal changes only when it is edited here.
 */
package app.res;

import com.salesforce.dreamforce.R;

/**
 * Final and made only of static fields; nothing in the class reads or creates an instance.
 */
public final class ColorResIds {

    /**
     * Upper-case names come in pairs from A through Z: the bare letter and the same letter with a
     * 0 suffix.
     */
    public final static int color_A = 2131099872;

    public final static int color_A0 = 2131100167;

    public final static int color_B = 2131099873;

    public final static int color_B0 = 2131100168;

    public final static int color_C = 2131099876;

    public final static int color_C0 = 2131100169;

    public final static int color_D = 2131099877;

    public final static int color_D0 = 2131100174;

    public final static int color_E = 2131099878;

    public final static int color_E0 = 2131100176;

    public final static int color_F = 2131099892;

    public final static int color_F0 = 2131100177;

    public final static int color_G = 2131099896;

    public final static int color_G0 = 2131100178;

    public final static int color_H = 2131099907;

    public final static int color_H0 = 2131100200;

    public final static int color_I = 2131099912;

    public final static int color_I0 = 2131100201;

    public final static int color_J = 2131099944;

    public final static int color_J0 = 2131100202;

    public final static int color_K = 2131099956;

    public final static int color_K0 = 2131100212;

    public final static int color_L = 2131099958;

    public final static int color_L0 = 2131100213;

    public final static int color_M = 2131099962;

    public final static int color_M0 = 2131100217;

    public final static int color_N = 2131099963;

    public final static int color_N0 = 2131100218;

    public final static int color_O = 2131099964;

    public final static int color_O0 = 2131100220;

    public final static int color_P = 2131099965;

    public final static int color_P0 = 2131100228;

    public final static int color_Q = 2131099969;

    public final static int color_Q0 = 2131100229;

    public final static int color_R = 2131099970;

    public final static int color_R0 = 2131100230;

    public final static int color_S = 2131099975;

    public final static int color_S0 = 2131100231;

    public final static int color_T = 2131099977;

    public final static int color_T0 = 2131100282;

    public final static int color_U = 2131099978;

    public final static int color_U0 = 2131100283;

    public final static int color_V = 2131099979;

    public final static int color_V0 = 2131100284;

    public final static int color_W = 2131099980;

    public final static int color_W0 = 2131100296;

    public final static int color_X = 2131099981;

    public final static int color_X0 = 2131100299;

    public final static int color_Y = 2131099992;

    public final static int color_Y0 = 2131100301;

    public final static int color_Z = 2131099994;

    public final static int color_Z0 = 2131100317;

    /**
     * Lower-case names from a through s come in threes: the bare letter, the 0 form and the 1
     * form.
     */
    public final static int color_a = 2131099675;

    public final static int color_a0 = 2131099998;

    public final static int color_a1 = 2131100328;

    public final static int color_b = 2131099678;

    public final static int color_b0 = 2131099999;

    public final static int color_b1 = 2131100348;

    public final static int color_c = 2131099685;

    public final static int color_c0 = 2131100004;

    public final static int color_c1 = 2131100350;

    public final static int color_d = 2131099686;

    public final static int color_d0 = 2131100022;

    public final static int color_d1 = 2131100351;

    public final static int color_e = 2131099687;

    public final static int color_e0 = 2131100027;

    public final static int color_e1 = 2131100352;

    public final static int color_f = 2131099688;

    public final static int color_f0 = 2131100028;

    public final static int color_f1 = 2131100353;

    public final static int color_g = 2131099704;

    public final static int color_g0 = 2131100029;

    public final static int color_g1 = 2131100354;

    public final static int color_h = 2131099712;

    public final static int color_h0 = 2131100030;

    public final static int color_h1 = 2131100355;

    public final static int color_i = 2131099714;

    public final static int color_i0 = 2131100031;

    public final static int color_i1 = 2131100359;

    public final static int color_j = 2131099719;

    public final static int color_j0 = 2131100032;

    public final static int color_j1 = 2131100360;

    public final static int color_k = 2131099720;

    public final static int color_k0 = 2131100033;

    public final static int color_k1 = 2131100361;

    public final static int color_l = 2131099721;

    public final static int color_l0 = 2131100034;

    public final static int color_l1 = 2131100385;

    public final static int color_m = 2131099732;

    public final static int color_m0 = 2131100078;

    public final static int color_m1 = 2131100386;

    public final static int color_n = 2131099733;

    public final static int color_n0 = 2131100080;

    public final static int color_n1 = 2131100387;

    public final static int color_o = 2131099752;

    public final static int color_o0 = 2131100099;

    public final static int color_o1 = 2131100388;

    public final static int color_p = 2131099774;

    public final static int color_p0 = 2131100100;

    public final static int color_p1 = 2131100389;

    public final static int color_q = 2131099812;

    public final static int color_q0 = 2131100103;

    public final static int color_q1 = 2131100394;

    public final static int color_r = 2131099813;

    public final static int color_r0 = 2131100104;

    public final static int color_r1 = 2131100395;

    public final static int color_s = 2131099819;

    public final static int color_s0 = 2131100105;

    public final static int color_s1 = 2131100407;

    /**
     * From t through z the lower-case names stop at the 0 suffix; color_t1 to color_z1 do not
     * exist, so a reference to one fails to compile.
     */
    public final static int color_t = 2131099863;

    public final static int color_t0 = 2131100106;

    public final static int color_u = 2131099864;

    public final static int color_u0 = 2131100107;

    public final static int color_v = 2131099866;

    public final static int color_v0 = 2131100108;

    public final static int color_w = 2131099867;

    public final static int color_w0 = 2131100109;

    public final static int color_x = 2131099868;

    public final static int color_x0 = 2131100110;

    public final static int color_y = 2131099869;

    public final static int color_y0 = 2131100111;

    /**
     * The literal values rise strictly in the order a to z, A to Z, a0 to z0, A0 to Z0, then a1 to
     * s1, so no two literals here are equal; color_z is one below color_A, and color_z0 is one
     * below color_A0.
     */
    public final static int color_z = 2131099871;

    public final static int color_z0 = 2131100166;

    // Ids that the code names, as the generated R holds them.
    public static final int accent = R.color.accent;
    /**
     * The fields below run in character-code order, with upper-case before underscore before
     * lower-case. Each copies the R.color field with exactly its own name, so renaming a color
     * resource makes its line here fail to compile.
     */
    public static final int actionBarBackground = R.color.actionBarBackground;
    public static final int actionBarColor = R.color.actionBarColor;
    public static final int actionBarText = R.color.actionBarText;
    public static final int actionItem = R.color.actionItem;
    public static final int actionPoints = R.color.actionPoints;
    public static final int actionUsageBackground = R.color.actionUsageBackground;
    public static final int actionUsageText = R.color.actionUsageText;
    /**
     * actionbar_icon_color and actionBarColor differ only in case and suffix but read two separate
     * R.color fields.
     */
    public static final int actionbar_icon_color = R.color.actionbar_icon_color;
    public static final int attendeesTextColor = R.color.attendeesTextColor;
    public static final int badgeColor = R.color.badgeColor;
    public static final int bannerBackground = R.color.bannerBackground;
    public static final int bottomBarBackground = R.color.bottomBarBackground;
    public static final int bottomBarDivider = R.color.bottomBarDivider;
    public static final int bottom_bar_item_tint = R.color.bottom_bar_item_tint;
    public static final int cardBackground = R.color.cardBackground;
    public static final int childBackground = R.color.childBackground;
    public static final int colorActionBackground = R.color.colorActionBackground;
    public static final int colorActionSubtitle = R.color.colorActionSubtitle;
    public static final int colorActionTitle = R.color.colorActionTitle;
    public static final int colorDefault = R.color.colorDefault;
    public static final int colorDefaultLeft = R.color.colorDefaultLeft;
    public static final int colorTabBackground = R.color.colorTabBackground;
    public static final int colorTabDivider = R.color.colorTabDivider;
    public static final int colorTabIndicator = R.color.colorTabIndicator;
    public static final int colorTabText = R.color.colorTabText;
    public static final int colorTabTextSelected = R.color.colorTabTextSelected;
    /**
     * colorTextPrimary and textColorPrimary are separate fields reading separate R.color entries.
     * The same holds for colorTextSecondary, textColorSecondary, textSecondary and secondaryText,
     * so whether any of them resolve to the same color depends on the resources, not on this
     * class.
     */
    public static final int colorTextPrimary = R.color.colorTextPrimary;
    public static final int colorTextSecondary = R.color.colorTextSecondary;
    public static final int countTextColor = R.color.countTextColor;
    public static final int customTabsColor = R.color.customTabsColor;
    public static final int defaultText = R.color.defaultText;
    public static final int descriptionTextColor = R.color.descriptionTextColor;
    public static final int detailsHeaderBackground = R.color.detailsHeaderBackground;
    public static final int detailsHeaderColor = R.color.detailsHeaderColor;
    public static final int detailsPlaceholderBackground = R.color.detailsPlaceholderBackground;
    public static final int discover_background = R.color.discover_background;
    public static final int divider_default = R.color.divider_default;
    public static final int editProfileButtonBackground = R.color.editProfileButtonBackground;
    public static final int editProfileButtonText = R.color.editProfileButtonText;
    public static final int editTextColor = R.color.editTextColor;
    public static final int event_list_title_color = R.color.event_list_title_color;
    public static final int event_main_background_normal = R.color.event_main_background_normal;
    public static final int fabBackground = R.color.fabBackground;
    public static final int fabRipple = R.color.fabRipple;
    /**
     * fab_normal and fab_pressed are two more ids beside fabBackground and fabRipple, each read
     * from its own R.color field.
     */
    public static final int fab_normal = R.color.fab_normal;
    public static final int fab_pressed = R.color.fab_pressed;
    public static final int fragmentBackground = R.color.fragmentBackground;
    public static final int gameHeaderBackground = R.color.gameHeaderBackground;
    public static final int gameHeaderPrimaryColor = R.color.gameHeaderPrimaryColor;
    public static final int gameHeaderTextColor = R.color.gameHeaderTextColor;
    public static final int hashtagHighlight = R.color.hashtagHighlight;
    /**
     * headerBackground, like actionBarBackground and rowBackground, also names a field of
     * DrawableResIds that reads R.drawable instead. Code that statically imports both classes must
     * qualify these three names.
     */
    public static final int headerBackground = R.color.headerBackground;
    public static final int headerForeground = R.color.headerForeground;
    /**
     * headerText and headerTextColor likewise read two distinct R.color fields.
     */
    public static final int headerText = R.color.headerText;
    public static final int headerTextColor = R.color.headerTextColor;
    public static final int iconTint = R.color.iconTint;
    public static final int interstitialSkipBackground = R.color.interstitialSkipBackground;
    public static final int interstitialSkipText = R.color.interstitialSkipText;
    public static final int intro_background = R.color.intro_background;
    public static final int label_title_text_color = R.color.label_title_text_color;
    /**
     * The leaderboard ids give first, second and third place, the current user and that user's
     * text, and plain leaderboard text a separate field each.
     */
    public static final int leaderboardFirst = R.color.leaderboardFirst;
    public static final int leaderboardMe = R.color.leaderboardMe;
    public static final int leaderboardMeText = R.color.leaderboardMeText;
    public static final int leaderboardSecond = R.color.leaderboardSecond;
    public static final int leaderboardText = R.color.leaderboardText;
    public static final int leaderboardThird = R.color.leaderboardThird;
    public static final int liveMessageBodyText = R.color.liveMessageBodyText;
    public static final int liveMessageHeaderText = R.color.liveMessageHeaderText;
    public static final int logoutButtonText = R.color.logoutButtonText;
    public static final int menuIconTint = R.color.menuIconTint;
    public static final int menu_action_text = R.color.menu_action_text;
    public static final int nameRowPrimary = R.color.nameRowPrimary;
    public static final int nameRowSecondary = R.color.nameRowSecondary;
    public static final int notchColor = R.color.notchColor;
    public static final int parentBackground = R.color.parentBackground;
    public static final int pastEventText = R.color.pastEventText;
    public static final int playbackControlBackground = R.color.playbackControlBackground;
    public static final int pollOptionText = R.color.pollOptionText;
    public static final int postButtonBackground = R.color.postButtonBackground;
    public static final int postButtonRipple = R.color.postButtonRipple;
    public static final int primaryText = R.color.primaryText;
    public static final int primaryTextDetails = R.color.primaryTextDetails;
    public static final int profileAvatarBorder = R.color.profileAvatarBorder;
    public static final int profileBannerBackground = R.color.profileBannerBackground;
    public static final int profileName = R.color.profileName;
    public static final int profileSubtitle = R.color.profileSubtitle;
    public static final int profileTile = R.color.profileTile;
    public static final int rolesTile = R.color.rolesTile;
    public static final int rowBackground = R.color.rowBackground;
    public static final int scheduleTileIconBackground = R.color.scheduleTileIconBackground;
    public static final int scheduleTileText = R.color.scheduleTileText;
    public static final int secondaryText = R.color.secondaryText;
    public static final int secondaryTextDetails = R.color.secondaryTextDetails;
    public static final int separator = R.color.separator;
    public static final int shortcut_icon_background = R.color.shortcut_icon_background;
    public static final int shortcut_icon_tint = R.color.shortcut_icon_tint;
    public static final int skipBackgroundColor = R.color.skipBackgroundColor;
    public static final int skipTextColor = R.color.skipTextColor;
    public static final int statusActive = R.color.statusActive;
    public static final int statusBar = R.color.statusBar;
    public static final int statusInactive = R.color.statusInactive;
    public static final int submitButtonTextColor = R.color.submitButtonTextColor;
    public static final int subtitleColor = R.color.subtitleColor;
    /**
     * tabDefaultDrawable, tabPressedDrawable and tabSelectedDrawable are read from R.color despite
     * their names, so they are color ids, not drawable ids.
     */
    public static final int tabDefaultDrawable = R.color.tabDefaultDrawable;
    public static final int tabPressedDrawable = R.color.tabPressedDrawable;
    public static final int tabSelectedDrawable = R.color.tabSelectedDrawable;
    public static final int tagTextColor = R.color.tagTextColor;
    public static final int textColorPrimary = R.color.textColorPrimary;
    public static final int textColorSecondary = R.color.textColorSecondary;
    public static final int textSecondary = R.color.textSecondary;
    public static final int themeColor = R.color.themeColor;
    public static final int tileBackground = R.color.tileBackground;
    public static final int titleColor = R.color.titleColor;
    public static final int titleText = R.color.titleText;
    public static final int toolbar_color = R.color.toolbar_color;
    public static final int toolbar_secondary_color = R.color.toolbar_secondary_color;
    public static final int top_filter_all_color = R.color.top_filter_all_color;
    public static final int transparent_bg = R.color.transparent_bg;
}
