/*
 * Enumerates the kinds of user actions, from navigation and ad clicks to sharing, detail links and
 * feedback, with no behavior attached to the constants.
 */
package game;

public enum ActionType {
    NAV_ITEM,
    BANNER_CLICK,
    INTERSTITIAL_CLICK,
    APP_OPEN,
    SHARE_TWITTER,
    SHARE_FACEBOOK,
    SHARE_LINKEDIN,
    SHARE_SMS,
    SHARE_EMAIL,
    ENABLE_BLUETOOTH,
    DETAIL_VIDEO,
    DETAIL_DOCUMENT,
    DETAIL_WEBSITE,
    DETAIL_EMAIL,
    DETAIL_PHONE,
    DETAIL_DIRECTIONS,
    ABOUT_RATE,
    ABOUT_SEND_FEEDBACK,
    PICTURE_POST,
    PHOTO_FRAME,
    CODE,
    ACTION_LINK,
    ADD_FEEDBACK
}
