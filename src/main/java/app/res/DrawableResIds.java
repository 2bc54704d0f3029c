/*
 * Collects drawable ids as public static final ints in two groups. The first is 128 literal
 * constants named drawable_ plus a letter and an optional digit. The second has one field per
 * named drawable, each taking its value from the R.drawable field of the same name. Callers only
 * read these constants, and a literal changes only when it is edited here.
 */
package app.res;

import com.salesforce.dreamforce.R;

/**
 * Final, with static fields only; nothing here reads or creates an instance.
 */
public final class DrawableResIds {

    /**
     * Upper-case names come in pairs from A through Z: the bare letter and the same letter with a
     * 0 suffix.
     */
    public final static int drawable_A = 2131230976;

    public final static int drawable_A0 = 2131231147;

    public final static int drawable_B = 2131230980;

    public final static int drawable_B0 = 2131231148;

    public final static int drawable_C = 2131230982;

    public final static int drawable_C0 = 2131231150;

    public final static int drawable_D = 2131230983;

    public final static int drawable_D0 = 2131231151;

    public final static int drawable_E = 2131230984;

    public final static int drawable_E0 = 2131231155;

    public final static int drawable_F = 2131230985;

    public final static int drawable_F0 = 2131231164;

    public final static int drawable_G = 2131230986;

    public final static int drawable_G0 = 2131231166;

    public final static int drawable_H = 2131230995;

    public final static int drawable_H0 = 2131231167;

    public final static int drawable_I = 2131230996;

    public final static int drawable_I0 = 2131231170;

    public final static int drawable_J = 2131230997;

    public final static int drawable_J0 = 2131231174;

    public final static int drawable_K = 2131230998;

    public final static int drawable_K0 = 2131231194;

    public final static int drawable_L = 2131231001;

    public final static int drawable_L0 = 2131231195;

    public final static int drawable_M = 2131231010;

    public final static int drawable_M0 = 2131231198;

    public final static int drawable_N = 2131231012;

    public final static int drawable_N0 = 2131231201;

    public final static int drawable_O = 2131231013;

    public final static int drawable_O0 = 2131231205;

    public final static int drawable_P = 2131231020;

    public final static int drawable_P0 = 2131231218;

    public final static int drawable_Q = 2131231021;

    public final static int drawable_Q0 = 2131231219;

    public final static int drawable_R = 2131231030;

    public final static int drawable_R0 = 2131231220;

    public final static int drawable_S = 2131231032;

    public final static int drawable_S0 = 2131231235;

    public final static int drawable_T = 2131231033;

    public final static int drawable_T0 = 2131231261;

    public final static int drawable_U = 2131231036;

    public final static int drawable_U0 = 2131231318;

    public final static int drawable_V = 2131231038;

    public final static int drawable_V0 = 2131231327;

    public final static int drawable_W = 2131231039;

    public final static int drawable_W0 = 2131231334;

    public final static int drawable_X = 2131231042;

    public final static int drawable_X0 = 2131231336;

    public final static int drawable_Y = 2131231044;

    public final static int drawable_Y0 = 2131231337;

    public final static int drawable_Z = 2131231050;

    public final static int drawable_Z0 = 2131231338;

    /**
     * Lower-case names from a through x come in threes: the bare letter, the 0 form and the 1
     * form.
     */
    public final static int drawable_a = 2131230807;

    public final static int drawable_a0 = 2131231051;

    public final static int drawable_a1 = 2131231339;

    public final static int drawable_b = 2131230808;

    public final static int drawable_b0 = 2131231052;

    public final static int drawable_b1 = 2131231341;

    public final static int drawable_c = 2131230810;

    public final static int drawable_c0 = 2131231054;

    public final static int drawable_c1 = 2131231343;

    public final static int drawable_d = 2131230814;

    public final static int drawable_d0 = 2131231055;

    public final static int drawable_d1 = 2131231345;

    public final static int drawable_e = 2131230818;

    public final static int drawable_e0 = 2131231061;

    public final static int drawable_e1 = 2131231348;

    public final static int drawable_f = 2131230828;

    public final static int drawable_f0 = 2131231062;

    public final static int drawable_f1 = 2131231349;

    public final static int drawable_g = 2131230836;

    public final static int drawable_g0 = 2131231063;

    public final static int drawable_g1 = 2131231368;

    public final static int drawable_h = 2131230839;

    public final static int drawable_h0 = 2131231064;

    public final static int drawable_h1 = 2131231376;

    public final static int drawable_i = 2131230844;

    public final static int drawable_i0 = 2131231065;

    public final static int drawable_i1 = 2131231391;

    public final static int drawable_j = 2131230849;

    public final static int drawable_j0 = 2131231066;

    public final static int drawable_j1 = 2131231393;

    public final static int drawable_k = 2131230850;

    public final static int drawable_k0 = 2131231068;

    public final static int drawable_k1 = 2131231406;

    public final static int drawable_l = 2131230851;

    public final static int drawable_l0 = 2131231069;

    public final static int drawable_l1 = 2131231407;

    public final static int drawable_m = 2131230852;

    public final static int drawable_m0 = 2131231081;

    public final static int drawable_m1 = 2131231408;

    public final static int drawable_n = 2131230853;

    public final static int drawable_n0 = 2131231091;

    public final static int drawable_n1 = 2131231409;

    public final static int drawable_o = 2131230858;

    public final static int drawable_o0 = 2131231102;

    public final static int drawable_o1 = 2131231410;

    public final static int drawable_p = 2131230873;

    public final static int drawable_p0 = 2131231106;

    public final static int drawable_p1 = 2131231419;

    public final static int drawable_q = 2131230877;

    public final static int drawable_q0 = 2131231107;

    public final static int drawable_q1 = 2131231420;

    public final static int drawable_r = 2131230878;

    public final static int drawable_r0 = 2131231120;

    public final static int drawable_r1 = 2131231421;

    public final static int drawable_s = 2131230879;

    public final static int drawable_s0 = 2131231121;

    public final static int drawable_s1 = 2131231430;

    public final static int drawable_t = 2131230938;

    public final static int drawable_t0 = 2131231123;

    public final static int drawable_t1 = 2131231464;

    public final static int drawable_u = 2131230954;

    public final static int drawable_u0 = 2131231127;

    public final static int drawable_u1 = 2131231465;

    public final static int drawable_v = 2131230958;

    public final static int drawable_v0 = 2131231128;

    public final static int drawable_v1 = 2131231466;

    public final static int drawable_w = 2131230959;

    public final static int drawable_w0 = 2131231132;

    public final static int drawable_w1 = 2131231467;

    public final static int drawable_x = 2131230960;

    public final static int drawable_x0 = 2131231133;

    public final static int drawable_x1 = 2131231476;

    /**
     * y and z stop at the 0 suffix; drawable_y1 and drawable_z1 do not exist.
     */
    public final static int drawable_y = 2131230962;

    public final static int drawable_y0 = 2131231136;

    public final static int drawable_z = 2131230967;

    /**
     * The literal values rise strictly in the order a to z, A to Z, a0 to z0, A0 to Z0, then a1 to
     * x1, so no two literals here are equal; drawable_Z is one below drawable_a0, and drawable_Z0
     * is one below drawable_a1.
     */
    public final static int drawable_z0 = 2131231143;

    // Ids that the code names, as the generated R holds them.
    public static final int aboutIcon = R.drawable.aboutIcon;
    /**
     * The fields below run in character-code order, with upper-case before underscore before
     * lower-case, as aboutIcon before about_header shows. Each copies the R.drawable field with
     * exactly its own name, so renaming a drawable resource makes its line here fail to compile.
     */
    public static final int about_header = R.drawable.about_header;
    /**
     * actionBarBackground, headerBackground and rowBackground also exist in ColorResIds, where
     * they read R.color. Static imports of both classes therefore need these names qualified.
     */
    public static final int actionBarBackground = R.drawable.actionBarBackground;
    public static final int addToCalendar = R.drawable.addToCalendar;
    public static final int aurasmaIcon = R.drawable.aurasmaIcon;
    public static final int avatarPlaceholder = R.drawable.avatarPlaceholder;
    public static final int bannerPlaceholder = R.drawable.bannerPlaceholder;
    public static final int beaconEmptyIcon = R.drawable.beaconEmptyIcon;
    public static final int check_default = R.drawable.check_default;
    /**
     * check_default and check_selected, like dot_selected and dot_unselected, likeActive and
     * likeInactive, and pollAnswered and pollNotAnswered, give each of two states its own id.
     */
    public static final int check_selected = R.drawable.check_selected;
    public static final int clearIcon = R.drawable.clearIcon;
    public static final int collapseIcon = R.drawable.collapseIcon;
    public static final int contentBackground = R.drawable.contentBackground;
    public static final int countBadge = R.drawable.countBadge;
    public static final int defaultActionIcon = R.drawable.defaultActionIcon;
    public static final int defaultIcon = R.drawable.defaultIcon;
    public static final int defaultImage = R.drawable.defaultImage;
    /**
     * defaultPin and default_pin are two fields reading two different R.drawable entries, as are
     * notificationIcon and notification_icon further down.
     */
    public static final int defaultPin = R.drawable.defaultPin;
    public static final int default_pin = R.drawable.default_pin;
    public static final int default_shortcut_icon = R.drawable.default_shortcut_icon;
    public static final int deleteIcon = R.drawable.deleteIcon;
    public static final int descriptionBackground = R.drawable.descriptionBackground;
    public static final int dialogIcon = R.drawable.dialogIcon;
    public static final int discover_placeholder = R.drawable.discover_placeholder;
    /**
     * documentDownload and documentDownloaded differ by one letter and both compile, so a slip
     * between them is not caught at build time.
     */
    public static final int documentDownload = R.drawable.documentDownload;
    public static final int documentDownloaded = R.drawable.documentDownloaded;
    public static final int dot_selected = R.drawable.dot_selected;
    public static final int dot_unselected = R.drawable.dot_unselected;
    /**
     * drawablePause and drawablePlay are separate from pauseIcon and playIcon, each reading its
     * own R.drawable field.
     */
    public static final int drawablePause = R.drawable.drawablePause;
    public static final int drawablePlay = R.drawable.drawablePlay;
    public static final int ellipseTagBackground = R.drawable.ellipseTagBackground;
    /**
     * emailIcon, facebookIcon, linkedinIcon and twitterIcon each have a twin below that reads a
     * different R.drawable field: iconEmail, iconFacebook, iconLinkedin and iconTwitter.
     */
    public static final int emailIcon = R.drawable.emailIcon;
    /**
     * emptyIcon, emptyListIcon, emptyPicture, emptyStateIcon, empty_events and empty_search are
     * six distinct fields. beaconEmptyIcon and pollsEmptyIcon elsewhere in the list are distinct
     * fields as well.
     */
    public static final int emptyIcon = R.drawable.emptyIcon;
    public static final int emptyListIcon = R.drawable.emptyListIcon;
    public static final int emptyPicture = R.drawable.emptyPicture;
    public static final int emptyStateIcon = R.drawable.emptyStateIcon;
    public static final int empty_events = R.drawable.empty_events;
    public static final int empty_search = R.drawable.empty_search;
    public static final int errorNotificationIcon = R.drawable.errorNotificationIcon;
    public static final int expandIcon = R.drawable.expandIcon;
    public static final int facebookIcon = R.drawable.facebookIcon;
    public static final int favoriteIcon = R.drawable.favoriteIcon;
    public static final int favoriteLockedIcon = R.drawable.favoriteLockedIcon;
    public static final int feedbackIcon = R.drawable.feedbackIcon;
    public static final int filterTabBackground = R.drawable.filterTabBackground;
    public static final int headerBackground = R.drawable.headerBackground;
    /**
     * The ic_ names sort before iconEmail because underscore comes before lower-case letters in
     * character order.
     */
    public static final int ic_arrow_down_gray = R.drawable.ic_arrow_down_gray;
    public static final int ic_arrow_up_gray = R.drawable.ic_arrow_up_gray;
    public static final int ic_beacon_in_range = R.drawable.ic_beacon_in_range;
    public static final int ic_link = R.drawable.ic_link;
    public static final int ic_map = R.drawable.ic_map;
    public static final int ic_scan = R.drawable.ic_scan;
    public static final int ic_settings = R.drawable.ic_settings;
    public static final int ic_vote = R.drawable.ic_vote;
    public static final int ic_vote_selected = R.drawable.ic_vote_selected;
    public static final int iconEmail = R.drawable.iconEmail;
    public static final int iconFacebook = R.drawable.iconFacebook;
    public static final int iconGooglePlay = R.drawable.iconGooglePlay;
    public static final int iconLinkedin = R.drawable.iconLinkedin;
    public static final int iconPhone = R.drawable.iconPhone;
    public static final int iconShowLess = R.drawable.iconShowLess;
    public static final int iconShowMore = R.drawable.iconShowMore;
    public static final int iconSms = R.drawable.iconSms;
    public static final int iconTwitter = R.drawable.iconTwitter;
    public static final int iconVideo = R.drawable.iconVideo;
    public static final int iconWeb = R.drawable.iconWeb;
    public static final int imagePlaceholder = R.drawable.imagePlaceholder;
    public static final int inCalendar = R.drawable.inCalendar;
    public static final int infoIcon = R.drawable.infoIcon;
    public static final int instagramIcon = R.drawable.instagramIcon;
    public static final int likeActive = R.drawable.likeActive;
    public static final int likeInactive = R.drawable.likeInactive;
    public static final int linkedinIcon = R.drawable.linkedinIcon;
    public static final int listItemBackground = R.drawable.listItemBackground;
    public static final int listLocation = R.drawable.listLocation;
    public static final int logoutButtonBackground = R.drawable.logoutButtonBackground;
    public static final int messagesIcon = R.drawable.messagesIcon;
    public static final int moderatorAvatar = R.drawable.moderatorAvatar;
    public static final int networkIcon = R.drawable.networkIcon;
    public static final int notificationIcon = R.drawable.notificationIcon;
    /**
     * notificationLargeIcon and notificationSmallIcon are separate from notificationIcon and
     * notification_icon.
     */
    public static final int notificationLargeIcon = R.drawable.notificationLargeIcon;
    public static final int notificationSmallIcon = R.drawable.notificationSmallIcon;
    public static final int notification_icon = R.drawable.notification_icon;
    public static final int pauseIcon = R.drawable.pauseIcon;
    /**
     * The five placeholder_ fields stand apart from imagePlaceholder, avatarPlaceholder,
     * bannerPlaceholder, rowPlaceholder and profileAvatarPlaceholder; each reads its own
     * R.drawable entry.
     */
    public static final int placeholder_activity_image = R.drawable.placeholder_activity_image;
    public static final int placeholder_attendee_image = R.drawable.placeholder_attendee_image;
    public static final int placeholder_generic_image = R.drawable.placeholder_generic_image;
    public static final int placeholder_index_image = R.drawable.placeholder_index_image;
    public static final int placeholder_venue_image = R.drawable.placeholder_venue_image;
    public static final int playIcon = R.drawable.playIcon;
    public static final int pollAnswered = R.drawable.pollAnswered;
    public static final int pollNotAnswered = R.drawable.pollNotAnswered;
    public static final int pollsEmptyIcon = R.drawable.pollsEmptyIcon;
    public static final int pollsIcon = R.drawable.pollsIcon;
    public static final int preferencesIcon = R.drawable.preferencesIcon;
    public static final int profileAvatarPlaceholder = R.drawable.profileAvatarPlaceholder;
    public static final int profileBanner = R.drawable.profileBanner;
    public static final int profileBarcode = R.drawable.profileBarcode;
    public static final int profileIconFallback = R.drawable.profileIconFallback;
    public static final int profileInbox = R.drawable.profileInbox;
    public static final int profileNotes = R.drawable.profileNotes;
    public static final int profileRoles = R.drawable.profileRoles;
    public static final int profileSettings = R.drawable.profileSettings;
    public static final int radioButton = R.drawable.radioButton;
    public static final int rankingPopupImage = R.drawable.rankingPopupImage;
    public static final int rateIcon = R.drawable.rateIcon;
    public static final int ratingButton = R.drawable.ratingButton;
    public static final int ratingDivider = R.drawable.ratingDivider;
    public static final int refreshIcon = R.drawable.refreshIcon;
    public static final int reminderSet = R.drawable.reminderSet;
    public static final int rowBackground = R.drawable.rowBackground;
    public static final int rowBackgroundDetails = R.drawable.rowBackgroundDetails;
    public static final int rowPlaceholder = R.drawable.rowPlaceholder;
    public static final int rssIcon = R.drawable.rssIcon;
    public static final int scanIcon = R.drawable.scanIcon;
    public static final int searchIcon = R.drawable.searchIcon;
    public static final int seekBackwardIcon = R.drawable.seekBackwardIcon;
    public static final int seekForwardIcon = R.drawable.seekForwardIcon;
    public static final int selectedMapRegion = R.drawable.selectedMapRegion;
    public static final int shareIcon = R.drawable.shareIcon;
    public static final int submitButtonBackground = R.drawable.submitButtonBackground;
    public static final int submittedIcon = R.drawable.submittedIcon;
    public static final int tabBackground = R.drawable.tabBackground;
    public static final int tagBackground = R.drawable.tagBackground;
    public static final int tagIcon = R.drawable.tagIcon;
    public static final int tellFriendIcon = R.drawable.tellFriendIcon;
    public static final int toggleBackground = R.drawable.toggleBackground;
    /**
     * Four trophy ids follow: first, second, third and top ten.
     */
    public static final int trophyFirst = R.drawable.trophyFirst;
    public static final int trophySecond = R.drawable.trophySecond;
    public static final int trophyThird = R.drawable.trophyThird;
    public static final int trophyTopTen = R.drawable.trophyTopTen;
    public static final int twitterIcon = R.drawable.twitterIcon;
    public static final int userPin = R.drawable.userPin;
    public static final int venueMapIcon = R.drawable.venueMapIcon;
    public static final int viewInBrowserIcon = R.drawable.viewInBrowserIcon;
    public static final int youtubeIcon = R.drawable.youtubeIcon;
}
