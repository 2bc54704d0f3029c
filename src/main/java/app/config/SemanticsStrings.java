/*
 * Maps each user-facing text of the app to a static method that reads a key starting with
 * "SEMANTICS_" through Settings. Most methods hand getStringOrResource a StringRes entry along
 * with the key. Others hand getStringOrDefault a fixed literal, a caller's text or another
 * method's result, and a few call getString with the key alone or getJsonObject. Some methods take
 * arguments that either become part of the key (section, type) or fill placeholders in the text
 * read back ({:minLength:} replacement, String.format). The class has no fields, so nothing is
 * stored between calls, and the methods can be called in any order.
 */
package app.config;

import java.util.Locale;

import org.json.JSONObject;

import app.res.Settings;
import app.res.StringRes;

/**
 * Holds only static methods and keeps no state. Each key string is compared as written, so
 * changing its spelling or case changes which setting is read. For example,
 * "SEMANTICS_search_event_header_M" ends in an upper-case M, and
 * "SEMANTICS_mapregion_button_name_multiple_maps" has no underscore inside "mapregion".
 */
public class SemanticsStrings {

    /**
     * Shows the shape most methods below share: the key is "SEMANTICS_" plus a snake_case form of
     * the method name, and the second argument of getStringOrResource is an entry of StringRes.
     * The methods differ in that pair and, in a few cases, in which Settings method they call.
     */
    public static String closeAppMessage() {
        return Settings.getStringOrResource("SEMANTICS_close_app_message", StringRes.close_app_message);
    }

    public static String favoritesLoginSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_favorites_login_subtitle", StringRes.favorites_login_subtitle);
    }

    public static String mapOverlayUnavailableToast() {
        return Settings.getStringOrResource("SEMANTICS_map_overlay_unavailable_toast", StringRes.map_overlay_unavailable_toast);
    }

    public static String sessionLivePollsLoginTitle() {
        return Settings.getStringOrResource("SEMANTICS_session_live_polls_login_title", StringRes.session_live_polls_login_title);
    }

    public static String closeAppNegative() {
        return Settings.getStringOrResource("SEMANTICS_close_app_negative", StringRes.close_app_negative);
    }

    public static String favoritesLoginTitle() {
        return Settings.getStringOrResource("SEMANTICS_favorites_login_title", StringRes.favorites_login_title);
    }

    /**
     * The default here is the result of another lookup, not a literal. Java evaluates arguments
     * before the call, so mapRegionButtonNameMultipleMaps() and its Settings read run on every
     * call, even when this key has a value of its own.
     */
    public static String mapRegionSelectButtonTitle() {
        return Settings.getStringOrDefault("SEMANTICS_map_region_select_button_title", mapRegionButtonNameMultipleMaps());
    }

    public static String sessionLiveStreamComposerPost() {
        return Settings.getStringOrResource("SEMANTICS_session_live_stream_composer_post", StringRes.session_live_stream_composer_post);
    }

    public static String closeAppPositive() {
        return Settings.getStringOrResource("SEMANTICS_close_app_positive", StringRes.close_app_positive);
    }

    public static String favoritesTbaSection() {
        return Settings.getStringOrResource("SEMANTICS_favorites_tba_section", StringRes.favorites_tba_section);
    }

    /**
     * Calls getString with the key alone and gives no resource or literal. What this returns, and
     * so what the default at mapRegionSelectButtonTitle becomes, rests entirely on what Settings
     * does with this key.
     */
    public static String mapRegionButtonNameMultipleMaps() {
        return Settings.getString("SEMANTICS_mapregion_button_name_multiple_maps");
    }

    public static String sessionLiveStreamLoginTitle() {
        return Settings.getStringOrResource("SEMANTICS_session_live_stream_login_title", StringRes.session_live_stream_login_title);
    }

    /**
     * Reads a template and fills in two field names. Null titles are accepted and treated as
     * empty, so a caller may pass a field whose title is missing.
     */
    public static String createAccountConfirmFieldsMismatchMessage(String fieldTitle, String matchingFieldTitle) {
        // String.replace throws NullPointerException when its replacement is null. Turning null
        // into "" here, and for the second title below, keeps the method from failing on a missing
        // title.
        if (fieldTitle == null) fieldTitle = "";
        if (matchingFieldTitle == null) matchingFieldTitle = "";
        // String.replace works on literal text, not a regex, and replaces every occurrence. With a
        // template "{:fieldTitle:} must match {:matchingFieldTitle:}" and titles "Email" and
        // "Confirm email", the result is "Email must match Confirm email". A template without the
        // placeholders comes back unchanged.
        return Settings.getStringOrResource("SEMANTICS_create_account_confirm_fields_mismatch_message", StringRes.create_account_confirm_fields_mismatch_message).replace("{:fieldTitle:}", fieldTitle).replace("{:matchingFieldTitle:}", matchingFieldTitle);
    }

    public static String feedbackCellNoButton() {
        return Settings.getStringOrResource("SEMANTICS_feedback_cell_no_button", StringRes.feedback_cell_no_button);
    }

    public static String mapsFloorplansList() {
        return Settings.getStringOrResource("SEMANTICS_maps_floorplans_list", StringRes.maps_floorplans_list);
    }

    public static String sessionLiveStreamNotOpenedYetTitle() {
        return Settings.getStringOrResource("SEMANTICS_session_live_stream_not_opened_yet_title", StringRes.session_live_stream_not_opened_yet_title);
    }

    public static String createAccountEmailInvalidFormatMessage() {
        return Settings.getStringOrResource("SEMANTICS_create_account_email_invalid_format_message", StringRes.create_account_email_invalid_format_message);
    }

    public static String feedbackCellYesButton() {
        return Settings.getStringOrResource("SEMANTICS_feedback_cell_yes_button", StringRes.feedback_cell_yes_button);
    }

    public static String mediaPlayerError() {
        return Settings.getStringOrResource("SEMANTICS_media_player_error", StringRes.media_player_error);
    }

    public static String sessionLiveStreamPermission() {
        return Settings.getStringOrResource("SEMANTICS_session_live_stream_permission", StringRes.session_live_stream_permission);
    }

    /**
     * minLength is written with Integer.toString and put in place of every "{:minLength:}" in the
     * text read back. For example, 8 becomes "8" and -1 becomes "-1"; no range check is made. The
     * other short-message methods below follow the same pattern.
     */
    public static String createAccountEmailShortMessage(int minLength) {
        return Settings.getStringOrResource("SEMANTICS_create_account_email_short_message", StringRes.create_account_email_short_message).replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String feedbackDegreeLabelHigh() {
        return Settings.getStringOrResource("SEMANTICS_feedback_degree_label_high", StringRes.feedback_degree_label_high);
    }

    public static String myProfileLoggedInTitle() {
        return Settings.getStringOrResource("SEMANTICS_my_profile_logged_in_title", StringRes.my_profile_logged_in_title);
    }

    public static String settingsAnalyticsOptinTitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_analytics_optin_title", StringRes.settings_analytics_optin_title);
    }

    public static String createAccountFieldConfirmPasswordDefaultHintText() {
        return Settings.getStringOrResource("SEMANTICS_create_account_field_confirm_password_default_hint_text", StringRes.create_account_field_confirm_password_default_hint_text);
    }

    public static String feedbackDegreeLabelLow() {
        return Settings.getStringOrResource("SEMANTICS_feedback_degree_label_low", StringRes.feedback_degree_label_low);
    }

    public static String myProfileLoginSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_my_profile_login_subtitle", StringRes.my_profile_login_subtitle);
    }

    public static String settingsAnalyticsUserTrackingOptinTitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_analytics_user_tracking_optin_title", StringRes.settings_analytics_user_tracking_optin_title);
    }

    public static String createAccountNumberInvalidMessage() {
        return Settings.getStringOrResource("SEMANTICS_create_account_number_invalid_message", StringRes.create_account_number_invalid_message);
    }

    public static String feedbackDegreeLabelMedium() {
        return Settings.getStringOrResource("SEMANTICS_feedback_degree_label_medium", StringRes.feedback_degree_label_medium);
    }

    /**
     * Its own key is "SEMANTICS_my_profile_login_title", but the resource it passes is
     * StringRes.login_title, the same one loginTitle passes. The two methods can therefore share a
     * resource while each key is set on its own.
     */
    public static String myProfileLoginTitle() {
        return Settings.getStringOrResource("SEMANTICS_my_profile_login_title", StringRes.login_title);
    }

    public static String settingsAttendeeOptin() {
        return Settings.getStringOrResource("SEMANTICS_settings_attendee_optin", StringRes.settings_attendee_optin);
    }

    /**
     * Same {:minLength:} replacement as createAccountEmailShortMessage, with its own key and
     * resource.
     */
    public static String createAccountNumberShortMessage(int minLength) {
        return Settings.getStringOrResource("SEMANTICS_create_account_number_short_message", StringRes.create_account_number_short_message).replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String feedbackRequiredAlertMessage() {
        return Settings.getStringOrResource("SEMANTICS_feedback_required_alert_message", StringRes.feedback_required_alert_message);
    }

    public static String myProfileRolesTileTitle() {
        return Settings.getStringOrResource("SEMANTICS_my_profile_roles_tile_title", StringRes.my_profile_roles_tile_title);
    }

    public static String settingsAttendeeOptinSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_attendee_optin_subtitle", StringRes.settings_attendee_optin_subtitle);
    }

    public static String createAccountPasswordShortMessage(int minLength) {
        return Settings.getStringOrResource("SEMANTICS_create_account_password_short_message", StringRes.create_account_password_short_message).replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String feedbackRequiredLegend() {
        return Settings.getStringOrResource("SEMANTICS_feedback_required_legend", StringRes.feedback_required_legend);
    }

    public static String myProfileViewWebprofile() {
        return Settings.getStringOrResource("SEMANTICS_my_profile_view_webprofile", StringRes.my_profile_view_webprofile);
    }

    public static String settingsAttendeeOptout() {
        return Settings.getStringOrResource("SEMANTICS_settings_attendee_optout", StringRes.settings_attendee_optout);
    }

    public static String createAccountPasswordsMismatchMessage() {
        return Settings.getStringOrResource("SEMANTICS_create_account_passwords_mismatch_message", StringRes.create_account_passwords_mismatch_message);
    }

    public static String feedbackSubmitSuccessBody() {
        return Settings.getStringOrResource("SEMANTICS_feedback_submit_success_body", StringRes.feedback_submit_success_body);
    }

    public static String noPermissionAttendeeList() {
        return Settings.getStringOrResource("SEMANTICS_no_permission_attendee_list", StringRes.no_permission_attendee_list);
    }

    public static String settingsAttendeeSectionSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_attendee_section_subtitle", StringRes.settings_attendee_section_subtitle);
    }

    public static String createAccountSubmitButtonTitle() {
        return Settings.getStringOrResource("SEMANTICS_create_account_submit_button_title", StringRes.create_account_submit_button_title);
    }

    public static String feedbackFavsSyncErrorMessage() {
        return Settings.getStringOrResource("SEMANTICS_feedback_favs_sync_error_message", StringRes.feedback_favs_sync_error_message);
    }

    public static String notFavoritable() {
        return Settings.getStringOrResource("SEMANTICS_not_favoritable", StringRes.not_favoritable);
    }

    public static String settingsAttendeeSectionTitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_attendee_section_title", StringRes.settings_attendee_section_title);
    }

    /**
     * Same {:minLength:} replacement again; the int is never checked, so zero or negative lengths
     * appear in the text as written.
     */
    public static String createAccountTextShortMessage(int minLength) {
        return Settings.getStringOrResource("SEMANTICS_create_account_text_short_message", StringRes.create_account_text_short_message).replace("{:minLength:}", Integer.toString(minLength));
    }

    public static String feedbacksTabCompleted() {
        return Settings.getStringOrResource("SEMANTICS_feedbacks_tab_completed", StringRes.feedbacks_tab_completed);
    }

    public static String notFavorited() {
        return Settings.getStringOrResource("SEMANTICS_not_favorited", StringRes.not_favorited);
    }

    public static String settingsBeacons() {
        return Settings.getStringOrResource("SEMANTICS_settings_beacons", StringRes.settings_beacons);
    }

    public static String detailAttendeeAlertUploadImageAlertTitle() {
        return Settings.getStringOrResource("SEMANTICS_detail_attendee_alert_upload_image_alert_title", StringRes.detail_attendee_alert_upload_image_alert_title);
    }

    public static String feedbacksTabPending() {
        return Settings.getStringOrResource("SEMANTICS_feedbacks_tab_pending", StringRes.feedbacks_tab_pending);
    }

    public static String notRegistered() {
        return Settings.getStringOrResource("SEMANTICS_not_registered", StringRes.not_registered);
    }

    public static String settingsBeaconsSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_beacons_subtitle", StringRes.settings_beacons_subtitle);
    }

    public static String detailEventHeaderCategories() {
        return Settings.getStringOrResource("SEMANTICS_detail_event_header_categories", StringRes.detail_event_header_categories);
    }

    public static String filterScreenCategories() {
        return Settings.getStringOrResource("SEMANTICS_filter_screen_categories", StringRes.filter_screen_categories);
    }

    public static String favoriteVote() {
        return Settings.getStringOrResource("SEMANTICS_favorite_vote", StringRes.favorite_vote);
    }

    public static String settingsDirectMessageOptin() {
        return Settings.getStringOrResource("SEMANTICS_settings_direct_message_optin", StringRes.settings_direct_message_optin);
    }

    public static String detailEventReminderAdd() {
        return Settings.getStringOrResource("SEMANTICS_detail_event_reminder_add", StringRes.detail_event_reminder_add);
    }

    public static String filterScreenFilter() {
        return Settings.getStringOrResource("SEMANTICS_filter_screen_filter", StringRes.filter_screen_filter);
    }

    public static String optedOutAttendeeName() {
        return Settings.getStringOrResource("SEMANTICS_opted_out_attendee_name", StringRes.opted_out_attendee_name);
    }

    public static String settingsDirectMessageOptinSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_direct_message_optin_subtitle", StringRes.settings_direct_message_optin_subtitle);
    }

    public static String detailEventReminderEdit() {
        return Settings.getStringOrResource("SEMANTICS_detail_event_reminder_edit", StringRes.detail_event_reminder_edit);
    }

    public static String gameActionScannerOfflineAlertMessage() {
        return Settings.getStringOrResource("SEMANTICS_game_action_scanner_offline_alert_message", StringRes.game_action_scanner_offline_alert_message);
    }

    public static String pastEventInactiveTitle() {
        return Settings.getStringOrResource("SEMANTICS_past_event_inactive_title", StringRes.past_event_inactive_title);
    }

    public static String settingsDirectMessageOptout() {
        return Settings.getStringOrResource("SEMANTICS_settings_direct_message_optout", StringRes.settings_direct_message_optout);
    }

    /**
     * Only the key is passed to getString. Unlike the neighbouring methods, no resource is
     * involved, so the result depends only on the setting.
     */
    public static String detailEventShareWebsiteLink() {
        return Settings.getString("SEMANTICS_detail_event_share_website_link");
    }

    public static String loginScannerManual() {
        return Settings.getStringOrResource("SEMANTICS_login_scanner_manual", StringRes.login_scanner_manual);
    }

    public static String upcomingEventInactiveTitle() {
        return Settings.getStringOrResource("SEMANTICS_upcoming_event_inactive_title", StringRes.upcoming_event_inactive_title);
    }

    public static String settingsEmailOptin() {
        return Settings.getStringOrResource("SEMANTICS_settings_email_optin", StringRes.settings_email_optin);
    }

    /**
     * The type is lower-cased before the key is built, so "Session" and "SESSION" both read
     * "SEMANTICS_detail_event_session_subtitle". Here the type is lower-cased with Locale.ROOT, so
     * the key does not depend on the device locale. toLowerCase() without a Locale uses the
     * default locale; on a Turkish device it turns "I" into dotless "ı", which yields a different
     * key. A null type throws NullPointerException.
     */
    public static String detailEventSubtitle(String type) {
        return Settings.getString("SEMANTICS_detail_event_"+type.toLowerCase(Locale.ROOT)+"_subtitle");
    }

    public static String actionsScanMethodPromptQrTitle() {
        return Settings.getStringOrResource("SEMANTICS_actions_scan_method_prompt_qr_title", StringRes.actions_scan_method_prompt_qr_title);
    }

    public static String qrAlertViewControllerInstructions() {
        return Settings.getStringOrResource("SEMANTICS_qr_alert_view_controller_instructions", StringRes.qr_alert_view_controller_instructions);
    }

    public static String settingsEmailOptinSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_email_optin_subtitle", StringRes.settings_email_optin_subtitle);
    }

    /**
     * Builds the key the same way detailEventSubtitle does, ending in "_title" instead. For
     * example, "Workshop" gives "SEMANTICS_detail_event_workshop_title". A null type throws
     * NullPointerException at toLowerCase.
     */
    public static String detailEventTitle(String type) {
        return Settings.getString("SEMANTICS_detail_event_"+type.toLowerCase(Locale.ROOT)+"_title");
    }

    public static String gameAddScanMessage() {
        return Settings.getStringOrResource("SEMANTICS_game_add_scan_message", StringRes.game_add_scan_message);
    }

    public static String qrCodeScannerInstructionalTitle() {
        return Settings.getStringOrResource("SEMANTICS_qr_code_scanner_instructional_title", StringRes.qr_code_scanner_instructional_title);
    }

    public static String settingsEmailOptout() {
        return Settings.getStringOrResource("SEMANTICS_settings_email_optout", StringRes.settings_email_optout);
    }

    public static String detailEventTypeHeaderSponsor() {
        // The default is a fixed English literal in the code, not a resource. It therefore does
        // not go through Android's per-locale string resources; the same holds for the other
        // literal defaults below.
        return Settings.getStringOrDefault("SEMANTICS_detail_event_type_header_sponsor", "Sponsors");
    }

    /**
     * This is the only method here that returns a JSONObject instead of a String. The value is
     * read with getJsonObject, so the setting is expected to hold structured data, not plain text.
     */
    public static JSONObject gameIntroInstructions() {
        return Settings.getJsonObject("SEMANTICS_game_intro_instructions");
    }

    public static String rateThisApp() {
        return Settings.getStringOrResource("SEMANTICS_rate_this_app", StringRes.rate_this_app);
    }

    public static String settingsHybridAtHomeText() {
        return Settings.getStringOrResource("SEMANTICS_settings_hybrid_at_home_text", StringRes.settings_hybrid_at_home_text);
    }

    /**
     * Key-only lookup through getString, with no resource or literal given.
     */
    public static String detailShareNoteEmailSubject() {
        return Settings.getString("SEMANTICS_detail_share_note_email_subject");
    }

    public static String gameRewardGeneralShareMsg() {
        // Passes an empty string as the default, so callers should be ready to receive empty text
        // and not only null.
        return Settings.getStringOrDefault("SEMANTICS_game_reward_general_share_msg", "");
    }

    public static String register() {
        return Settings.getStringOrResource("SEMANTICS_register", StringRes.register);
    }

    public static String settingsHybridInPersonText() {
        return Settings.getStringOrResource("SEMANTICS_settings_hybrid_in_person_text", StringRes.settings_hybrid_in_person_text);
    }

    /**
     * section is inserted into the key verbatim, not lower-cased. "speaker" gives
     * "SEMANTICS_detail_speaker_action_call", while "Speaker" gives a different key. A null
     * section becomes the text "null" through string concatenation. Every section-based key reads
     * the one resource StringRes.detail_action_call when passed to getStringOrResource.
     */
    public static String detailActionCall(String section) {
        return Settings.getStringOrResource("SEMANTICS_detail_"+section+"_action_call", StringRes.detail_action_call);
    }

    public static String favoriteConflictAlertMessageFavorite() {
        return Settings.getStringOrResource("SEMANTICS_favorite_conflict_alert_message_favorite", StringRes.favorite_conflict_alert_message_favorite);
    }

    public static String registered() {
        return Settings.getStringOrResource("SEMANTICS_registered", StringRes.registered);
    }

    public static String settingsHybridSectionTitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_hybrid_section_title", StringRes.settings_hybrid_section_title);
    }

    public static String detailActionExchangeEmail(String section) {
        return Settings.getStringOrResource("SEMANTICS_detail_"+section+"_action_exchange_email", StringRes.detail_action_exchange_email);
    }

    public static String favoriteConflictAlertMessageUnfavorite() {
        return Settings.getStringOrResource("SEMANTICS_favorite_conflict_alert_message_unfavorite", StringRes.favorite_conflict_alert_message_unfavorite);
    }

    public static String registrationClosed() {
        return Settings.getStringOrResource("SEMANTICS_registration_closed", StringRes.registration_closed);
    }

    public static String settingsNotificationSectionSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_notification_section_subtitle", StringRes.settings_notification_section_subtitle);
    }

    public static String detailActionGooglePlay(String section) {
        // Same verbatim section pattern as detailActionCall; every section shares the one resource
        // StringRes.detail_action_google_play.
        return Settings.getStringOrResource("SEMANTICS_detail_"+section+"_action_google_play", StringRes.detail_action_google_play);
    }

    public static String notesEmptySubtitle() {
        return Settings.getStringOrResource("SEMANTICS_notes_empty_subtitle", StringRes.notes_empty_subtitle);
    }

    public static String registrationConflictAffirmativeButtonTitle() {
        return Settings.getStringOrResource("SEMANTICS_registration_conflict_affirmative_button_title", StringRes.registration_conflict_affirmative_button_title);
    }

    public static String settingsNotificationSectionTitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_notification_section_title", StringRes.settings_notification_section_title);
    }

    public static String detailActionViewFacebook(String section) {
        return Settings.getStringOrResource("SEMANTICS_detail_"+section+"_action_view_facebook", StringRes.detail_action_view_facebook);
    }

    public static String notesEmptyTitle() {
        return Settings.getStringOrResource("SEMANTICS_notes_empty_title", StringRes.notes_empty_title);
    }

    public static String registrationConflictAlertTitle() {
        return Settings.getStringOrResource("SEMANTICS_registration_conflict_alert_title", StringRes.registration_conflict_alert_title);
    }

    public static String settingsAnalyticsSectionTitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_analytics_section_title", StringRes.settings_analytics_section_title);
    }

    public static String accountHelpActionPasswordlessLoginButton() {
        return Settings.getStringOrResource("SEMANTICS_account_help_action_passwordless_login_button", StringRes.account_help_action_passwordless_login_button);
    }

    public static String detailActionViewLinkedin(String section) {
        return Settings.getStringOrResource("SEMANTICS_detail_"+section+"_action_view_linkedin", StringRes.detail_action_view_linkedin);
    }

    public static String notesEditExportButtonTitle() {
        return Settings.getStringOrResource("SEMANTICS_notes_edit_export_button_title", StringRes.notes_edit_export_button_title);
    }

    public static String registrationConflictMultipleAlertAffirmativeButtonTitle() {
        // Passes the same resource as registrationConflictAffirmativeButtonTitle,
        // StringRes.registration_conflict_affirmative_button_title. The single and multiple
        // conflict alerts therefore share that resource, while each can be changed through its own
        // key.
        return Settings.getStringOrResource("SEMANTICS_registration_conflict_multiple_alert_affirmative_button_title", StringRes.registration_conflict_affirmative_button_title);
    }

    public static String settingsPushLocation() {
        return Settings.getStringOrResource("SEMANTICS_settings_push_location", StringRes.settings_push_location);
    }

    public static String accountHelpActionPasswordlessLoginSent() {
        return Settings.getStringOrResource("SEMANTICS_account_help_action_passwordless_login_sent", StringRes.account_help_action_passwordless_login_sent);
    }

    public static String detailActionViewTwitter(String section) {
        return Settings.getStringOrResource("SEMANTICS_detail_"+section+"_action_view_twitter", StringRes.detail_action_view_twitter);
    }

    public static String notesFooterExportButton() {
        return Settings.getStringOrResource("SEMANTICS_notes_footer_export_button", StringRes.notes_footer_export_button);
    }

    public static String registrationConflictMultipleAlertMessage() {
        return Settings.getStringOrResource("SEMANTICS_registration_conflict_multiple_alert_message", StringRes.registration_conflict_multiple_alert_message);
    }

    public static String settingsPushLocationSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_push_location_subtitle", StringRes.settings_push_location_subtitle);
    }

    public static String actionLinksDisabledMessage() {
        return Settings.getStringOrResource("SEMANTICS_action_links_disabled_message", StringRes.action_links_disabled_message);
    }

    public static String detailActionVisitWebsite(String section) {
        return Settings.getStringOrResource("SEMANTICS_detail_"+section+"_action_visit_website", StringRes.detail_action_visit_website);
    }

    public static String notesEditPlaceholderText() {
        return Settings.getStringOrResource("SEMANTICS_notes_edit_placeholder_text", StringRes.notes_edit_placeholder_text);
    }

    public static String registrationConflictMultipleAlertNegativeButtonTitle() {
        // The resource passed is the platform's android.R.string.cancel, not an app StringRes
        // entry. This shows that the second argument of getStringOrResource accepts a plain
        // Android string resource id.
        return Settings.getStringOrResource("SEMANTICS_registration_conflict_multiple_alert_negative_button_title", android.R.string.cancel);
    }

    public static String settingsPushOptin() {
        return Settings.getStringOrResource("SEMANTICS_settings_push_optin", StringRes.settings_push_optin);
    }

    public static String actionLinksDisabledTitle() {
        return Settings.getStringOrResource("SEMANTICS_action_links_disabled_title", StringRes.action_links_disabled_title);
    }

    public static String detailActionWatchVideo(String section) {
        return Settings.getStringOrResource("SEMANTICS_detail_"+section+"_action_watch_video", StringRes.detail_action_watch_video);
    }

    public static String registrationConflictAlertMessageRegister() {
        return Settings.getStringOrResource("SEMANTICS_registration_conflict_alert_message_register", StringRes.registration_conflict_alert_message_register);
    }

    public static String registrationConflictMultipleAlertTitle() {
        return Settings.getStringOrResource("SEMANTICS_registration_conflict_multiple_alert_title", StringRes.registration_conflict_multiple_alert_title);
    }

    public static String settingsPushOptinSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_settings_push_optin_subtitle", StringRes.settings_push_optin_subtitle);
    }

    public static String actionNoPermissionMessage() {
        return Settings.getStringOrResource("SEMANTICS_action_no_permission_message", StringRes.action_no_permission_message);
    }

    public static String detailFavoriteAdd(String section) {
        // The key varies by section, but the resource is StringRes.add_to_my_favorites, the same
        // one addToMyFavorites passes.
        return Settings.getStringOrResource("SEMANTICS_detail_"+section+"_favorite_add", StringRes.add_to_my_favorites);
    }

    public static String registrationConflictAlertMessageUnregister() {
        return Settings.getStringOrResource("SEMANTICS_registration_conflict_alert_message_unregister", StringRes.registration_conflict_alert_message_unregister);
    }

    public static String registrationConflictNegativeButtonTitle() {
        // Uses the platform android.R.string.cancel as its resource, like the multiple-alert
        // negative button above.
        return Settings.getStringOrResource("SEMANTICS_registration_conflict_negative_button_title", android.R.string.cancel);
    }

    public static String streamAnonymousName() {
        return Settings.getStringOrResource("SEMANTICS_stream_anonymous_name", StringRes.stream_anonymous_name);
    }

    public static String actionbarVenueListText() {
        return Settings.getStringOrResource("SEMANTICS_actionbar_venue_list_text", StringRes.actionbar_venue_list_text);
    }

    public static String detailFavoriteAdded(String section) {
        // section is inserted verbatim, as in the detailAction methods; a null section produces
        // the key "SEMANTICS_detail_null_favorite_added".
        return Settings.getStringOrResource("SEMANTICS_detail_"+section+"_favorite_added", StringRes.detail_favorite_added);
    }

    public static String registrationConflictRegistrationInProgressAlertMessage() {
        return Settings.getStringOrResource("SEMANTICS_registration_conflict_registration_in_progress_alert_message", StringRes.registration_conflict_registration_in_progress_alert_message);
    }

    public static String registrationConflictRemovalError() {
        return Settings.getStringOrResource("SEMANTICS_registration_conflict_removal_error", StringRes.registration_conflict_removal_error);
    }

    public static String streamModeratorName() {
        return Settings.getStringOrResource("SEMANTICS_stream_moderator_name", StringRes.stream_moderator_name);
    }

    public static String actionbarVenueMapText() {
        // Fixed English default "Map", used instead of a resource.
        return Settings.getStringOrDefault("SEMANTICS_actionbar_venue_map_text", "Map");
    }

    public static String detailSectionSubtitle(String section, String type) {
        // Combines both key rules. section is used as given, and type is lower-cased with
        // Locale.ROOT. For example, section "speaker" and type "Keynote" give
        // "SEMANTICS_detail_speaker_keynote_subtitle". A null type throws NullPointerException,
        // while a null section only becomes "null" in the key.
        return Settings.getString("SEMANTICS_detail_"+section+"_"+type.toLowerCase(Locale.ROOT)+"_subtitle");
    }

    public static String tagSelectionSearchPlaceholderText() {
        return Settings.getStringOrResource("SEMANTICS_tag_selection_search_placeholder_text", StringRes.tag_selection_search_placeholder_text);
    }

    public static String registrationPending() {
        return Settings.getStringOrResource("SEMANTICS_registration_pending", StringRes.registration_pending);
    }

    public static String loginDialogAccountHelpText() {
        return Settings.getStringOrResource("SEMANTICS_login_dialog_account_help_text", StringRes.login_dialog_account_help_text);
    }

    public static String actionsGameHeaderScoreHeading() {
        return Settings.getStringOrResource("SEMANTICS_actions_game_header_score_heading", StringRes.actions_game_header_score_heading);
    }

    public static String detailSectionTitle(String section, String type) {
        // Title counterpart of detailSectionSubtitle, ending in "_title"; the same null rules
        // apply to section and type.
        return Settings.getString("SEMANTICS_detail_"+section+"_"+type.toLowerCase(Locale.ROOT)+"_title");
    }

    public static String indexCategoryAllCellText(String defaultText) {
        // The caller supplies the default text, so each call site can pass a different default for
        // the same key.
        return Settings.getStringOrDefault("SEMANTICS_index_category_all_cell_text", defaultText);
    }

    public static String registrationRestrictionMessage() {
        // The default is a fixed English sentence, not a resource.
        return Settings.getStringOrDefault("SEMANTICS_registration_restriction_message", "Please register for this session via the website.");
    }

    public static String loginDialogSupportText() {
        return Settings.getStringOrResource("SEMANTICS_login_dialog_support_text", StringRes.login_dialog_support_text);
    }

    public static String actionsRules() {
        // Key-only getString lookup with no resource or literal.
        return Settings.getString("SEMANTICS_actions_rules");
    }

    public static String detailVenueActionGetDirections() {
        return Settings.getStringOrResource("SEMANTICS_detail_venue_action_get_directions", StringRes.detail_venue_action_get_directions);
    }

    public static String interstitialSkipButtonTitle() {
        return Settings.getStringOrResource("SEMANTICS_interstitial_skip_button_title", StringRes.interstitial_skip_button_title);
    }

    public static String registrationUnauthorizedMessage() {
        return Settings.getStringOrResource("SEMANTICS_registration_unauthorized_message", StringRes.registration_unauthorized_message);
    }

    public static String loginDialogForgotPasswordText() {
        return Settings.getStringOrResource("SEMANTICS_login_dialog_forgot_password_text", StringRes.login_dialog_forgot_password_text);
    }

    public static String actionsScanMethodPromptManualHint() {
        return Settings.getStringOrResource("SEMANTICS_actions_scan_method_prompt_manual_hint", StringRes.actions_scan_method_prompt_manual_hint);
    }

    public static String dialogNetworkDownloadTitle() {
        return Settings.getStringOrResource("SEMANTICS_dialog_network_download_title", StringRes.dialog_network_download_title);
    }

    public static String introButtonNext() {
        return Settings.getStringOrResource("SEMANTICS_intro_button_next", StringRes.intro_button_next);
    }

    public static String removeFromMyFavorites() {
        return Settings.getStringOrResource("SEMANTICS_remove_from_my_favorites", StringRes.remove_from_my_favorites);
    }

    public static String loginDialogSignUpText() {
        return Settings.getStringOrResource("SEMANTICS_login_dialog_sign_up_text", StringRes.login_dialog_sign_up_text);
    }

    public static String actionsScanMethodPromptManualMessage() {
        return Settings.getStringOrResource("SEMANTICS_actions_scan_method_prompt_manual_message", StringRes.actions_scan_method_prompt_manual_message);
    }

    public static String dialogReadCalendarRequest() {
        return Settings.getStringOrResource("SEMANTICS_dialog_read_calendar_request", StringRes.dialog_read_calendar_request);
    }

    public static String locationUnavailableCheckConnection() {
        return Settings.getStringOrResource("SEMANTICS_location_unavailable_check_connection", StringRes.location_unavailable_check_connection);
    }

    public static String favoriteRemoveVote() {
        return Settings.getStringOrResource("SEMANTICS_favorite_remove_vote", StringRes.favorite_remove_vote);
    }

    public static String settingsTermsConditionsText() {
        return Settings.getStringOrResource("SEMANTICS_settings_terms_conditions_text", StringRes.settings_terms_conditions_text);
    }

    public static String addToMyFavorites() {
        return Settings.getStringOrResource("SEMANTICS_add_to_my_favorites", StringRes.add_to_my_favorites);
    }

    public static String dialogWriteCalendarRequest() {
        return Settings.getStringOrResource("SEMANTICS_dialog_write_calendar_request", StringRes.dialog_write_calendar_request);
    }

    public static String loginDialogFailureDialogMessage() {
        return Settings.getStringOrResource("SEMANTICS_login_dialog_failure_dialog_message", StringRes.login_dialog_failure_dialog_message);
    }

    public static String searchEmptyAttendeeSubtitle() {
        // Builds a three-level chain. This key is read first, with searchEmptyEventSubtitle() as
        // its default, and that method in turn reads its own key with
        // StringRes.search_empty_event_subtitle. The inner lookup is evaluated before this call on
        // every use, whether or not this key is set.
        return Settings.getStringOrDefault("SEMANTICS_search_empty_attendee_subtitle", searchEmptyEventSubtitle());
    }

    public static String titleListFavoritesAttendee() {
        return Settings.getStringOrResource("SEMANTICS_title_list_favorites_attendee", StringRes.title_list_favorites_attendee);
    }

    public static String aroundMeToggle() {
        return Settings.getStringOrResource("SEMANTICS_around_me_toggle", StringRes.around_me_toggle);
    }

    public static String editButton() {
        return Settings.getStringOrResource("SEMANTICS_edit_button", StringRes.edit_button);
    }

    public static String loginErrorGenericMessage() {
        return Settings.getStringOrResource("SEMANTICS_login_error_generic_message", StringRes.login_error_generic_message);
    }

    public static String searchEmptyAttendeeTitle() {
        // Same chain as the attendee subtitle, but through searchEmptyEventTitle(), so setting the
        // event title key also changes the attendee title wherever the attendee key is not set.
        return Settings.getStringOrDefault("SEMANTICS_search_empty_attendee_title", searchEmptyEventTitle());
    }

    public static String titleListFeedback() {
        return Settings.getStringOrResource("SEMANTICS_title_list_feedback", StringRes.title_list_feedback);
    }

    public static String attendeeCategorySelectionMessage() {
        return Settings.getStringOrResource("SEMANTICS_attendee_category_selection_message", StringRes.attendee_category_selection_message);
    }

    public static String editProfileDialogTitle() {
        return Settings.getStringOrResource("SEMANTICS_edit_profile_dialog_title", StringRes.edit_profile_dialog_title);
    }

    public static String loginErrorMandatoryPassword() {
        return Settings.getStringOrResource("SEMANTICS_login_error_mandatory_password", StringRes.login_error_mandatory_password);
    }

    public static String searchEmptyEventSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_search_empty_event_subtitle", StringRes.search_empty_event_subtitle);
    }

    public static String cancelRegistration() {
        return Settings.getStringOrResource("SEMANTICS_cancel_registration", StringRes.cancel_registration);
    }

    public static String attendeeDeepLinkTitle() {
        return Settings.getStringOrResource("SEMANTICS_attendee_deep_link_title", StringRes.attendee_deep_link_title);
    }

    public static String emptyViewNoResultsTitle() {
        return Settings.getStringOrResource("SEMANTICS_empty_view_no_results_title", StringRes.empty_view_no_results_title);
    }

    public static String loginErrorMandatoryUsername() {
        return Settings.getStringOrResource("SEMANTICS_login_error_mandatory_username", StringRes.login_error_mandatory_username);
    }

    public static String searchEmptyEventTitle() {
        return Settings.getStringOrResource("SEMANTICS_search_empty_event_title", StringRes.search_empty_event_title);
    }

    public static String venueNameFallback() {
        return Settings.getStringOrResource("SEMANTICS_venue_name_fallback", StringRes.venue_name_fallback);
    }

    public static String attendeeDirectMessageEmpty() {
        return Settings.getStringOrResource("SEMANTICS_attendee_direct_message_empty", StringRes.attendee_direct_message_empty);
    }

    public static String eventCategoryAllCellText(String defaultText) {
        // Takes the default from the caller, like indexCategoryAllCellText, but under a separate
        // key.
        return Settings.getStringOrDefault("SEMANTICS_event_category_all_cell_text", defaultText);
    }

    public static String loginHintPassword() {
        return Settings.getStringOrResource("SEMANTICS_login_hint_password", StringRes.login_hint_password);
    }

    public static String searchEmptyEventTypeSubtitle() {
        // Another key whose default is searchEmptyEventSubtitle(). The attendee, event-type and
        // venue subtitles all end in the same resource when none of their own keys is set.
        return Settings.getStringOrDefault("SEMANTICS_search_empty_event_type_subtitle", searchEmptyEventSubtitle());
    }

    public static String favoriteVoteForThis() {
        return Settings.getStringOrResource("SEMANTICS_favorite_vote_for_this", StringRes.favorite_vote_for_this);
    }

    public static String attendeeListAttendeesTitle() {
        // Empty string as the default, as in gameRewardGeneralShareMsg.
        return Settings.getStringOrDefault("SEMANTICS_attendee_list_attendees_title", "");
    }

    public static String exportEmailSectionsNotesTitle() {
        // Key-only getString lookup; exportEmailSectionsTitle below works the same way.
        return Settings.getString("SEMANTICS_export_email_sections_notes_title");
    }

    public static String loginHintUsername() {
        return Settings.getStringOrResource("SEMANTICS_login_hint_username", StringRes.login_hint_username);
    }

    public static String searchEmptyEventTypeTitle() {
        return Settings.getStringOrDefault("SEMANTICS_search_empty_event_type_title", searchEmptyEventTitle());
    }

    public static String favoriteVoteLabel() {
        // Reads the same key, "SEMANTICS_favorite_vote", as favoriteVote but passes a different
        // resource, StringRes.favorite_vote_label. One setting under that key therefore feeds both
        // methods, while the resources stay separate.
        return Settings.getStringOrResource("SEMANTICS_favorite_vote", StringRes.favorite_vote_label);
    }

    public static String attendeeListNoBadge() {
        return Settings.getStringOrResource("SEMANTICS_attendee_list_no_badge", StringRes.attendee_list_no_badge);
    }

    public static String exportEmailSectionsTitle() {
        return Settings.getString("SEMANTICS_export_email_sections_title");
    }

    public static String loginSubtitleInfoInstructions() {
        return Settings.getStringOrResource("SEMANTICS_login_subtitle_info_instructions", StringRes.login_subtitle_info_instructions);
    }

    public static String searchEmptyVenueSubtitle() {
        return Settings.getStringOrDefault("SEMANTICS_search_empty_venue_subtitle", searchEmptyEventSubtitle());
    }

    public static String votingAlreadyVoted() {
        // Fixed English default sentence, not a resource.
        return Settings.getStringOrDefault("SEMANTICS_voting_already_voted", "You already voted in this category, please unselect your vote before.");
    }

    public static String attendeeLoginButtonTitle() {
        return Settings.getStringOrResource("SEMANTICS_attendee_login_button_title", StringRes.attendee_login_button_title);
    }

    public static String favoriteAlertMessage() {
        return Settings.getStringOrResource("SEMANTICS_favorite_alert_message", StringRes.favorite_alert_message);
    }

    public static String loginInfoInstructions() {
        return Settings.getStringOrResource("SEMANTICS_login_info_instructions", StringRes.login_info_instructions);
    }

    public static String searchEmptyVenueTitle() {
        // Venue title chained to searchEmptyEventTitle(), with the same eager evaluation as the
        // other search-empty defaults.
        return Settings.getStringOrDefault("SEMANTICS_search_empty_venue_title", searchEmptyEventTitle());
    }

    public static String attendeeSearchHeader() {
        return Settings.getStringOrResource("SEMANTICS_attendee_search_header", StringRes.attendee_search_header);
    }

    public static String favoriteAlertTitle() {
        return Settings.getStringOrResource("SEMANTICS_favorite_alert_title", StringRes.favorite_alert_title);
    }

    public static String loginMethodScanner() {
        // Fixed English default "Scanner".
        return Settings.getStringOrDefault("SEMANTICS_login_method_scanner", "Scanner");
    }

    public static String searchEventHeaderM() {
        // The key keeps its upper-case "M" exactly as written, and the default is an empty string.
        return Settings.getStringOrDefault("SEMANTICS_search_event_header_M", "");
    }

    public static String attendeesPermissionViewSubtitle() {
        // Passes StringRes.no_permission_attendee_list, the same resource as
        // noPermissionAttendeeList, under a different key.
        return Settings.getStringOrResource("SEMANTICS_attendees_permission_view_subtitle", StringRes.no_permission_attendee_list);
    }

    public static String favoriteDegreeTier() {
        // Fixed English default "Tier".
        return Settings.getStringOrDefault("SEMANTICS_favorite_degree_tier", "Tier");
    }

    public static String loginPromptSubtitle() {
        return Settings.getStringOrResource("SEMANTICS_login_prompt_subtitle", StringRes.login_prompt_subtitle);
    }

    public static String searchIndexHeaderM() {
        return Settings.getStringOrDefault("SEMANTICS_search_index_header_M", "");
    }

    public static String beaconInRangeTitle() {
        return Settings.getStringOrResource("SEMANTICS_beacon_in_range_title", StringRes.beacon_in_range_title);
    }

    public static String syncFavoritableAlertMessage() {
        return Settings.getStringOrResource("SEMANTICS_sync_favoritable_alert_message", StringRes.sync_favoritable_alert_message);
    }

    public static String loginPromptTitle() {
        return Settings.getStringOrResource("SEMANTICS_login_prompt_title", StringRes.login_prompt_title);
    }

    public static String searchPlaceholder() {
        return Settings.getStringOrResource("SEMANTICS_search_placeholder", StringRes.search_placeholder);
    }

    public static String beaconNotificationTitle() {
        return Settings.getStringOrResource("SEMANTICS_beacon_notification_title", StringRes.beacon_notification_title);
    }

    public static String favorited() {
        return Settings.getStringOrResource("SEMANTICS_favorited", StringRes.favorited);
    }

    public static String loginTitle() {
        return Settings.getStringOrResource("SEMANTICS_login_title", StringRes.login_title);
    }

    public static String searchVenueHeaderM() {
        // Unlike searchEventHeaderM and searchIndexHeaderM, which pass an empty default to
        // getStringOrDefault, this one calls getString with the key alone.
        return Settings.getString("SEMANTICS_search_venue_header_M");
    }

    public static String buttonIntroNext() {
        // A separate key from introButtonNext, which has a StringRes resource. This one calls
        // getString with no resource or literal.
        return Settings.getString("SEMANTICS_button_intro_next");
    }

    public static String favoritedRank(Integer rank) {
        // Formats the text read back with String.format, which uses the default format locale, so
        // digits can follow the device locale. If the text holds "#%d", a rank of 3 gives "#3".
        // For a null rank, Formatter writes "null" for that conversion. Extra arguments are
        // ignored, but a stray "%" or a second specifier without an argument makes String.format
        // throw.
        return String.format(Settings.getStringOrResource("SEMANTICS_favorited_rank", StringRes.favorited_rank), rank);
    }

    public static String logoutSwitchEvents() {
        return Settings.getStringOrResource("SEMANTICS_logout_switch_events", StringRes.logout_switch_events);
    }

    public static String sectionAddTagButton() {
        return Settings.getStringOrResource("SEMANTICS_section_add_tag_button", StringRes.section_add_tag_button);
    }

    public static String categoryAllCellText() {
        return Settings.getStringOrResource("SEMANTICS_category_all_cell_text", StringRes.category_all_cell_text);
    }

    public static String favoritesEmptySubtitle() {
        return Settings.getStringOrResource("SEMANTICS_favorites_empty_subtitle", StringRes.favorites_empty_subtitle);
    }

    public static String mapDownloadText() {
        return Settings.getStringOrResource("SEMANTICS_map_download_text", StringRes.map_download_text);
    }

    public static String sectionAddTagDescription() {
        return Settings.getStringOrResource("SEMANTICS_section_add_tag_description", StringRes.section_add_tag_description);
    }

    public static String changeFavoriteRank() {
        return Settings.getStringOrResource("SEMANTICS_change_favorite_rank", StringRes.change_favorite_rank);
    }

    public static String favoritesEmptyTitle() {
        return Settings.getStringOrResource("SEMANTICS_favorites_empty_title", StringRes.favorites_empty_title);
    }

    public static String mapInstallText() {
        return Settings.getStringOrResource("SEMANTICS_map_install_text", StringRes.map_install_text);
    }

    public static String sectionEditTags() {
        return Settings.getStringOrResource("SEMANTICS_section_edit_tags", StringRes.section_edit_tags);
    }

    // The names that callers use for the texts above.

    public static String getPendingTitle() {
        // Delegates unchanged, so it reads the same key and resource as feedbacksTabPending. The
        // three aliases below work the same way for their targets.
        return feedbacksTabPending();
    }

    public static String getCompletedTitle() {
        return feedbacksTabCompleted();
    }

    public static String getCategoryPrompt() {
        return attendeeCategorySelectionMessage();
    }

    public static String getLoginErrorMessage() {
        return loginErrorGenericMessage();
    }

    public static String getEventRequiredMessage() {
        // Unlike the four aliases above, this one does not delegate to another method. It reads
        // its own key, "SEMANTICS_event_required_message", with the resource
        // StringRes.eventRequiredMessage.
        return Settings.getStringOrResource("SEMANTICS_event_required_message", StringRes.eventRequiredMessage);
    }
}
