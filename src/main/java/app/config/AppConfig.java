/*
 * Exposes app configuration as static typed accessors, each reading one named key from Settings
 * and passing a fallback value along with it. The class keeps no fields, so every call goes back
 * to Settings and returns whatever Settings holds at that moment. Several fallbacks are themselves
 * other accessors or a second key, so one key can steer others that are unset: the rank header
 * follows the leaderboard flag, the transparent action bar follows the blurred background, and the
 * per-screen thumbnail flags follow the general ones. A few methods build their key from an
 * argument, read Android resources through Controller's context, or parse a comma-separated list
 * into ids. The later sections add alternative method names that delegate to the earlier
 * accessors, plus accessors for a handful of extra keys.
 */
package app.config;

import android.text.TextUtils;

import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;

import res.BoolRes;
import app.res.IntegerRes;
import app.res.Settings;
import app.res.StringRes;
import app.util.AndroidUtils;
import app.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and there are no fields, so no instance is needed and nothing is cached
 * here; a value changed in Settings shows up on the next call. The return type of each accessor
 * decides which Settings reader it uses: getBoolean for flags, getInt, getLong, getFloat or
 * getDouble for numbers, and getString, getStringOrDefault or getStringValue for text. Some keys
 * are also reached through a second method name further down, so a key can have more than one
 * reader.
 */
public class AppConfig {

    /**
     * Falls back to true. isSettingsEnabled further down returns this same value, so both names
     * follow the one key.
     */
    public static boolean aboutDisplayAppSettings() {
        return Settings.getBoolean("CONFIG_about_display_app_settings", true);
    }

    /**
     * This flag and the next two about-screen flags fall back to true. Each has an alias below
     * (isPoweredByEnabled, isRateEnabled, isFeedbackEnabled, isTellAFriendEnabled) that returns it
     * unchanged, so renaming or retuning the key affects both names.
     */
    public static boolean isAboutDisplayPoweredBy() {
        return Settings.getBoolean("CONFIG_about_display_powered_by", true);
    }

    public static boolean isAboutDisplayRateThisApp() {
        return Settings.getBoolean("CONFIG_about_display_rate_this_app", true);
    }

    public static boolean isAboutDisplaySendFeedback() {
        return Settings.getBoolean("CONFIG_about_display_send_feedback", true);
    }

    public static boolean isAboutDisplayTellAFriend() {
        return Settings.getBoolean("CONFIG_about_display_tell_a_friend", true);
    }

    /**
     * The caller supplies the fallback, so different callers can get different results while the
     * key is unset. getAboutLayout passes its argument straight through to here. The string is
     * returned as is, without being split or checked.
     */
    public static String aboutSections(String defaultAboutSections) {
        return Settings
                .getStringOrDefault(
                        "CONFIG_about_sections",
                        defaultAboutSections);
    }

    public static boolean aboutSectionsShowLeftImage() {
        // Falls back to true. useAboutIcons returns this same value.
        return Settings.getBoolean("CONFIG_about_sections_show_left_image", true);
    }

    public static boolean isAccessRestrictionUserRolesEnabled() {
        // Falls back to false, so role-based restriction stays off unless the key sets it.
        return Settings.getBoolean("CONFIG_access_restriction_user_roles_enabled", false);
    }

    public static boolean isActionbarShowVenueListText() {
        return Settings.getBoolean("CONFIG_actionbar_show_venue_list_text", false);
    }

    public static boolean isActionbarShowVenueMapText() {
        return Settings.getBoolean("CONFIG_actionbar_show_venue_map_text", false);
    }

    public static boolean isActionsEnabled() {
        // Falls back to true. Nothing here ties the other actions_* flags to this one, so each of
        // them is read on its own.
        return Settings.getBoolean("CONFIG_actions_enabled", true);
    }

    public static boolean isActionsEnableLeaderboard() {
        // Besides its own callers, this value is the fallback argument of isActionsHeaderShowRank.
        // Turning this key off therefore also makes that method return false whenever its own key
        // falls back.
        return Settings.getBoolean("CONFIG_actions_enable_leaderboard", true);
    }

    public static boolean isActionsForceLeaderboardEnabled() {
        // A separate key with a false fallback. This method does not read the leaderboard key, and
        // nothing in this class combines the two flags.
        return Settings.getBoolean("CONFIG_actions_force_leaderboard_enabled", false);
    }

    public static boolean isActionsFeedbackActionEnabled() {
        return Settings.getBoolean("CONFIG_actions_feedback_action_enabled", false);
    }

    public static boolean isActionsEnableRules() {
        return Settings.getBoolean("CONFIG_actions_enable_rules", true);
    }

    public static boolean isActionsHeaderShowRank() {
        // The fallback chains to isActionsEnableLeaderboard, so each call reads two keys. The
        // leaderboard key is always read, because Java evaluates the argument before getBoolean
        // runs. Example: if the header key falls back and the leaderboard key is false, the result
        // is false. A true header key overrides a false leaderboard key.
        return Settings.getBoolean("CONFIG_actions_header_show_rank", isActionsEnableLeaderboard());
    }

    public static boolean isActionsHeaderShowScore() {
        // Falls back to true on its own. Unlike the rank header just above, it is not chained to
        // any other flag.
        return Settings.getBoolean("CONFIG_actions_header_show_score", true);
    }

    public static boolean isActionsShowPointsOnDetail() {
        return Settings.getBoolean("CONFIG_actions_show_points_on_detail", true);
    }

    public static boolean isActionsShowScanButtonInBottomBar() {
        // The three scan-button placements (bottom bar, detail, main) are independent keys, each
        // falling back to true.
        return Settings.getBoolean("CONFIG_actions_show_scan_button_in_bottom_bar", true);
    }

    public static boolean isActionsShowScanButtonOnDetail() {
        return Settings.getBoolean("CONFIG_actions_show_scan_button_on_detail", true);
    }

    public static boolean isActionsShowScanButtonOnMain() {
        return Settings.getBoolean("CONFIG_actions_show_scan_button_on_main", true);
    }

    public static boolean isAdvertisingPageMatchesEnabled() {
        return Settings.getBoolean("CONFIG_advertising_page_matches_enabled", false);
    }

    public static boolean isAlphabeticalListHeaderEnabled() {
        return Settings.getBoolean("CONFIG_alphabetical_list_header_enabled", false);
    }

    public static String alphabeticalListHeaderDataExtKey() {
        // Returns the name of a data key to use, "desc" by fallback. Nothing here checks that such
        // a key exists.
        return Settings.getStringOrDefault("CONFIG_alphabetical_list_header_data_ext_key", "desc");
    }

    public static int alphabeticalListHeaderMaxLines() {
        // The fallback is Integer.MAX_VALUE - 1, that is 2147483646. Because it is one below the
        // int maximum, adding one to it still fits in an int.
        return Settings.getInt("CONFIG_alphabetical_list_header_max_lines", Integer.MAX_VALUE - 1);
    }

    public static boolean isAllowInvalidAttendees() {
        return Settings.getBoolean("CONFIG_allow_invalid_attendees", true);
    }

    public static boolean isHybridTimeZoneSettingEnabled() {
        return Settings.getBoolean("CONFIG_enable_hybrid_time_zone_setting", false);
    }

    public static boolean isAlwaysHideTimezone() {
        return Settings.getBoolean("CONFIG_always_hide_timezone", false);
    }

    public static boolean isApiAppendLang() {
        return Settings.getBoolean("CONFIG_api_append_lang", true);
    }

    public static int androidMediaPlayerAudioBufferSegmentSizeKb() {
        // The fallbacks are a segment size of 64 and a segment count of 32, so with both keys
        // unset the product is 64 × 32 = 2048 KB. The two keys are read separately, and nothing
        // here multiplies or bounds them.
        return Settings.getInt("CONFIG_android_media_player_audio_buffer_segment_size_KB", 64);
    }

    public static int androidMediaPlayerAudioBufferSegmentCount() {
        return Settings.getInt("CONFIG_android_media_player_audio_buffer_segment_count", 32);
    }

    public static int androidMediaPlayerMinBufferMs() {
        // Falls back to 2000, while the rebuffer value below falls back to 4000, twice as much.
        // Nothing here enforces any ordering between the two.
        return Settings.getInt("CONFIG_android_media_player_min_buffer_ms", 2000);
    }

    public static int androidMediaPlayerMinRebufferMs() {
        return Settings.getInt("CONFIG_android_media_player_min_rebuffer_ms", 4000);
    }

    public static String aroundMeVenueDefaultTab() {
        // Uses getString with no fallback argument, unlike most string accessors here. What comes
        // back for an absent key depends on Settings.getString. The same holds for every other
        // getString accessor in this class.
        return Settings.getString("CONFIG_around_me_venue_default_tab");
    }

    public static boolean isAttendeeAllowProfileUpload() {
        return Settings.getBoolean("CONFIG_attendee_allow_profile_upload", false);
    }

    public static boolean isAttendeeCategoryMandatory() {
        return Settings.getBoolean("CONFIG_attendee_category_mandatory", false);
    }

    public static boolean isAttendeeJsonDataExtensions() {
        return Settings.getBoolean("CONFIG_attendee_json_data_extensions", false);
    }

    public static boolean isAttendeeMultiExternalAccount() {
        return Settings.getBoolean("CONFIG_attendee_multi_external_account", true);
    }

    public static boolean isAttendeeMultiProfile() {
        return Settings.getBoolean("CONFIG_attendee_multi_profile", true);
    }

    public static String attendeeTabs() {
        // The fallback is an explicit null, so callers must handle null whenever the fallback
        // applies.
        return Settings.getStringOrDefault("CONFIG_attendee_tabs", null);
    }

    public static boolean isAttendeesEnableProfileEditing() {
        return Settings.getBoolean("CONFIG_attendees_enable_profile_editing", false);
    }

    public static long auxAttendeesLifetime() {
        // 1000 * 60 * 5 is computed in int arithmetic as 300000, well within int range, and then
        // widened to long. That is five minutes if the value is in milliseconds.
        // getAttendeeSyncInterval returns this same value.
        return Settings.getLong("CONFIG_aux_attendees_lifetime", 1000 * 60 * 5);
    }

    public static long barcodeScannerRepeatDelayMilliseconds() {
        // Falls back to 1500, passed as an int literal and widened to long.
        return Settings.getLong("CONFIG_barcode_scanner_repeat_delay_milliseconds", 1500);
    }

    public static boolean isBarcodeScannerEnableGoogleVision() {
        return Settings.getBoolean("CONFIG_barcode_scanner_enable_google_vision", true);
    }

    public static boolean isBeaconAllEnabled() {
        return Settings.getBoolean("CONFIG_beacon_all_enable", false);
    }

    public static String beaconAndroidDevices() {
        return Settings.getString("CONFIG_beacon_android_devices");
    }

    public static String beaconAndroidDeniedOsVersions() {
        // Falls back to an empty string, so callers get "" rather than null when the fallback
        // applies. The value is returned as raw text and is not split here.
        return Settings.getStringOrDefault("CONFIG_beacon_android_denied_os_versions", "");
    }

    public static boolean isAuthenticationMandatoryForDocuments() {
        return Settings.getBoolean("CONFIG_authentication_mandatory_for_documents", false);
    }

    public static boolean isAuthorizeMandatory() {
        return Settings.getBoolean("CONFIG_authorize_mandatory", false);
    }

    public static int databaseCheckMinDelaySeconds() {
        // Falls back to 900. In seconds, as the key name says, that is fifteen minutes.
        return Settings.getInt("CONFIG_database_check_min_delay_seconds", 900);
    }

    public static int dbDownloadPromptInterval() {
        // Falls back to 30. The key name does not state a unit.
        return Settings.getInt("CONFIG_db_download_prompt_interval", 30);
    }

    public static String defaultTimezone() {
        return Settings.getString("CONFIG_default_timezone");
    }

    public static boolean isAddFavoriteToFeedback() {
        return Settings.getBoolean("CONFIG_add_favorite_to_feedback", false);
    }

    public static int addCalenderNbEventsShowProgress() {
        // Falls back to 2, as an int.
        return Settings.getInt("CONFIG_add_calender_nb_events_show_progress", 2);
    }

    public static String addTagsSearchLimit() {
        // Returns the text "30", not a number, so any numeric use must parse it. getTagSearchLimit
        // returns this same value.
        return Settings.getStringOrDefault("CONFIG_add_tags_search_limit", "30");
    }

    public static boolean isDetailsEnableBlurredBg() {
        return Settings.getBoolean("CONFIG_details_enable_blurred_bg", false);
    }

    public static boolean isDetailsTransparentActionBarEnabled() {
        // The fallback is isDetailsEnableBlurredBg, so both keys are read on every call. When the
        // transparent key falls back, this result follows the blurred-background flag, which is
        // false by its own fallback.
        return Settings.getBoolean("CONFIG_details_transparent_action_bar_enabled", isDetailsEnableBlurredBg());
    }

    public static int descriptionShowMoreMaxLines() {
        // Falls back to 4. categoryDescriptionStyle uses this as its fallback, and
        // descriptionCollapsedLines returns it unchanged, so this key moves all three whenever
        // their own keys are unset.
        return Settings.getInt("CONFIG_description_show_more_max_lines", 4);
    }

    public static boolean isDetailsHeaderPictureZoomIcEnable() {
        return Settings.getBoolean("CONFIG_details_header_picture_zoom_ic_enable", false);
    }

    public static boolean isDetailFeedbackShowAtTimeStart() {
        return Settings.getBoolean("CONFIG_detail_feedback_show_at_time_start", false);
    }

    public static String discoverTilePattern() {
        // Kept as the raw string "3,1,1,2". Nothing here splits or validates it, so a malformed
        // value reaches callers unchanged.
        return Settings.getStringOrDefault("CONFIG_discover_tile_pattern", "3,1,1,2");
    }

    public static boolean isDisableNotesStarRating() {
        return Settings.getBoolean("CONFIG_disable_notes_star_rating", true);
    }

    public static boolean isDocumentShowNoDoc() {
        return Settings.getBoolean("CONFIG_document_show_no_doc", false);
    }

    public static String downloadAppUrl() {
        // The resource string is fetched on every call, even when the key is set, because the
        // argument is evaluated before getStringOrDefault runs. A call therefore needs
        // Controller.getContext() to return a context whose resources contain
        // StringRes.downloadAppUrl.
        return Settings.getStringOrDefault("CONFIG_download_app_url", Controller.getContext().getResources().getString(StringRes.downloadAppUrl));
    }

    public static boolean isEdittextUseCustomFont() {
        return Settings.getBoolean("CONFIG_edittext_use_custom_font", true);
    }

    @Deprecated
    public static boolean isEnableAttendeeSearch() {
        // This accessor is marked deprecated, so calls to it compile with a warning, but it still
        // reads its key with a true fallback. The same holds for the other deprecated accessors in
        // this class.
        return Settings.getBoolean("CONFIG_enable_attendee_search", true);
    }

    public static boolean isEnableCategoryColorInSchedule() {
        return Settings.getBoolean("CONFIG_enable_category_color_in_schedule", false);
    }

    public static boolean isCategoryColorInScheduleAllowLeftJoin() {
        // Read independently of isEnableCategoryColorInSchedule. Nothing here requires the color
        // flag to be on for this one to return true.
        return Settings.getBoolean("CONFIG_category_color_in_schedule_allow_left_join", false);
    }

    public static boolean isCategoryListHideAllCell() {
        return Settings.getBoolean("CONFIG_category_list_hide_all_cell", false);
    }

    public static boolean isEnableCategoryListHeaders() {
        return Settings.getBoolean("CONFIG_enable_category_list_headers", true);
    }

    public static boolean isEnableDetailsHeaderCategoryColor() {
        return Settings.getBoolean("CONFIG_enable_details_header_category_color", false);
    }

    public static boolean isEnableEventLeftImageInSchedule() {
        return Settings.getBoolean("CONFIG_enable_event_left_image_in_schedule", false);
    }

    @Deprecated
    public static boolean isEnableEventSearch() {
        return Settings.getBoolean("CONFIG_enable_event_search", true);
    }

    public static boolean isEnableExportNoteDetail() {
        return Settings.getBoolean("CONFIG_enable_export_note_detail", true);
    }

    public static boolean isEnableExportNoteGlobal() {
        return Settings.getBoolean("CONFIG_enable_export_note_global", true);
    }

    public static boolean isFavoriteSeparatorEnabledFor(String source) {
        // The key is built from source. For example, "event" gives
        // "CONFIG_enable_favorite_separator_for_event". A null source concatenates as "null",
        // which gives the key "CONFIG_enable_favorite_separator_for_null". Falls back to false.
        return Settings.getBoolean("CONFIG_enable_favorite_separator_for_" + source, false);
    }

    public static boolean isEnableFavoritesNavbarExportAll() {
        return Settings.getBoolean("CONFIG_enable_favorites_navbar_export_all", false);
    }

    public static boolean isEnableLoginScanner() {
        return Settings.getBoolean("CONFIG_enable_login_scanner", false);
    }

    @Deprecated
    public static boolean isSearchTopfiltersEnabled() {
        return Settings.getBoolean("CONFIG_enable_search_topfilters", false);
    }

    @Deprecated
    public static boolean isIndexSearchEnabled() {
        return Settings.getBoolean("CONFIG_enable_index_search", true);
    }

    @Deprecated
    public static boolean isVenueSearchEnabled() {
        return Settings.getBoolean("CONFIG_enable_venue_search", true);
    }

    public static JSONObject errorMessageMapping() {
        // A new empty JSONObject is built on every call, even when the key is set, because it is
        // evaluated as the fallback argument.
        return Settings.getJSONObjectOrDefault("CONFIG_error_message_mapping", new JSONObject());
    }

    public static String evaluationBannerLinkUrl() {
        // Has no fallback. getFeedbackBannerLink below returns this value, and
        // getFeedbackBannerImage does the same for the picture key that follows.
        return Settings.getString("CONFIG_evaluation_banner_link_url");
    }

    public static String evaluationBannerPictureUrl() {
        return Settings.getString("CONFIG_evaluation_banner_picture_url");
    }

    public static boolean isEventDetailsScheduleEventShowTimeOnly() {
        return Settings.getBoolean("CONFIG_event_details_schedule_event_show_time_only", false);
    }

    // comma-separated ids; empty, unparsable and non-positive entries are skipped
    public static List<Long> eventFeedbackInjectedFavorites() {
        // An absent key falls back to "", so the isEmpty check below returns an empty list.
        // TextUtils.isEmpty also treats null as empty, so a null result is covered as well.
        String csv = Settings.getStringOrDefault("CONFIG_event_feedback_injected_favorites", "");
        List<Long> out = new ArrayList<>();
        if (!TextUtils.isEmpty(csv)) {
            // String.split drops trailing empty strings, so "5,9," gives two parts. Empty parts in
            // the middle, as in "5,,9", come through as "" and the next check skips them.
            String[] parts = csv.split(",");
            for (String friend : parts) {
                if (!TextUtils.isEmpty(friend)) {
                    // null is passed as the parse fallback, so a failed parse is seen as null
                    // rather than as a number and is dropped by the following check.
                    Long parsed = MathUtil.parseLong(friend, null);
                    // The && short-circuits, so the unboxing in parsed > 0 only happens after the
                    // null test. Example: "5,,0,9" splits into "5", "", "0", "9"; the "" is
                    // skipped and 0 fails the > 0 test, which leaves [5, 9].
                    if (parsed != null && parsed > 0) {
                        out.add(parsed);
                    }
                }
            }
        }
        // Returns a new ArrayList on every call, possibly empty and never null. Duplicates are
        // kept, in the order they appear in the string.
        return out;
    }

    public static boolean isEventListEnableAlphaHeader(boolean defaultValue) {
        // The caller supplies the fallback, so two screens can default differently while the key
        // is unset. The scroll indexer accessor below works the same way.
        return Settings.getBoolean("CONFIG_event_list_enable_alpha_header", defaultValue);
    }

    public static boolean isEventListEnableScrollAlphaIndexer(boolean defaultValue) {
        return Settings.getBoolean("CONFIG_event_list_enable_scroll_alpha_indexer", defaultValue);
    }

    public static String eventListOrderBy() {
        // The fallback is an SQL ORDER BY list: sort_order first, then name compared
        // case-insensitively through SQLite's NOCASE collation, then time_start. Each column is
        // qualified with "event.", so the list only fits a query that can reach the event table by
        // that name.
        return Settings.getStringOrDefault("CONFIG_event_list_order_by", "event.sort_order, event.name COLLATE NOCASE, event.time_start");
    }

    public static boolean isEventRegistrationNoRequest() {
        return Settings.getBoolean("CONFIG_event_registration_no_request", false);
    }

    public static String[] excludedIndexDisplayTypesNonLoggedIn() {
        // Split on "," by getStringArray. nonregisteringRoles and whiteListUrlParams use the same
        // separator.
        return Settings.getStringArray("CONFIG_excluded_index_display_types_non_logged_in", ",");
    }

    public static boolean isFavNotesIndexUseDefaultHeader() {
        return Settings.getBoolean("CONFIG_fav_notes_index_use_default_header", false);
    }

    public static boolean isFavoriteDegreeShowPopup() {
        return Settings.getBoolean("CONFIG_favorite_degree_show_popup", true);
    }

    public static int favoriteDegreeMax() {
        // Falls back to 2, as an int.
        return Settings.getInt("CONFIG_favorite_degree_max", 2);
    }

    public static boolean isFavoriteIconNameWithRank() {
        return Settings.getBoolean("CONFIG_favorite_icon_name_with_rank", false);
    }

    public static boolean isFavoriteViewSyncOnload() {
        return Settings.getBoolean("CONFIG_favorite_view_sync_onload", true);
    }

    public static String favoriteSyncNewAccount() {
        return Settings.getString("CONFIG_favorite_sync_new_account");
    }

    public static String favoriteSyncForgotPassword() {
        return Settings.getString("CONFIG_favorite_sync_forgot_password");
    }

    public static boolean isFavoriteSyncOnClick() {
        return Settings.getBoolean("CONFIG_favorite_sync_on_click", true);
    }

    public static String favoriteSyncEmailSupport() {
        return Settings.getString("CONFIG_favorite_sync_email_support");
    }

    public static boolean isFavoriteSyncEnableExternalSync() {
        return Settings.getBoolean("CONFIG_favorite_sync_enable_external_sync", true);
    }

    public static boolean isFavoriteSyncFavoritableValidationDialog() {
        return Settings.getBoolean("CONFIG_favorite_sync_favoritable_validation_dialog", false);
    }

    public static String favoritesAttendeesDeepLink() {
        // Falls back to an empty string, not null.
        return Settings.getStringOrDefault("CONFIG_favorites_attendees_deep_link", "");
    }

    public static String favoritesEventsDayHeader() {
        // The fallback "EE MMMM d" uses date-pattern letters: an abbreviated weekday, the full
        // month name and the day number without padding.
        return Settings.getStringOrDefault("CONFIG_favorites_events_day_header", "EE MMMM d");
    }

    public static boolean isFavoritesIndexShowAutoHeader() {
        return Settings.getBoolean("CONFIG_favorites_index_show_auto_header", false);
    }

    public static boolean isFavoritesIndexShowScrollAlphaIndex() {
        return Settings.getBoolean("CONFIG_favorites_index_show_scroll_alpha_index", true);
    }

    public static boolean isFavoritesIndexShowTierHeader() {
        return Settings.getBoolean("CONFIG_favorites_index_show_tier_header", true);
    }

    public static boolean isFavoritesShowChildEvents() {
        return Settings.getBoolean("CONFIG_favorites_show_child_events", true);
    }

    public static boolean isFeedbackMultiSetValidationEnabled() {
        return Settings.getBoolean("CONFIG_feedback_multi_set_validation_enabled", false);
    }

    public static String feedbackEventTypeLinkEntities() {
        return Settings.getString("CONFIG_feedback_event_type_link_entities");
    }

    public static String feedbackEventTypeLinkObjTypes() {
        return Settings.getString("CONFIG_feedback_event_type_link_obj_types");
    }

    public static int feedbackHidePastEventBufferSeconds() {
        // Falls back to 0.
        return Settings.getInt("CONFIG_feedback_hide_past_event_buffer_seconds", 0);
    }

    public static boolean isFeedbackShowSubmitButton() {
        return Settings.getBoolean("CONFIG_feedback_show_submit_button", true);
    }

    public static long feedbackTimeStartOffset() {
        // The fallback is Long.MAX_VALUE, which is 9223372036854775807. Adding any positive amount
        // to it overflows to a negative long.
        return Settings.getLong("CONFIG_feedback_time_start_offset", Long.MAX_VALUE);
    }

    public static boolean isFeedbackEnableAutoSync(boolean defaultValue) {
        // The caller supplies the fallback, as it does for the alpha-header accessors above.
        return Settings.getBoolean("CONFIG_feedback_enable_auto_sync", defaultValue);
    }

    public static boolean isFeedbackEnableDidNotAttendButton() {
        return Settings.getBoolean("CONFIG_feedback_enable_did_not_attend_button", false);
    }

    public static boolean isFeedbackUseScaleRating() {
        return Settings.getBoolean("CONFIG_feedback_use_scale_rating", false);
    }

    public static boolean isFeedbackShowRequiredLegend() {
        return Settings.getBoolean("CONFIG_feedback_show_required_legend", true);
    }

    public static boolean isFindMyLocation() {
        return Settings.getBoolean("CONFIG_find_my_location", true);
    }

    public static boolean isForceDetailEventView() {
        return Settings.getBoolean("CONFIG_force_detail_event_view", false);
    }

    public static boolean isGameSaveActionsBeforeLogin() {
        return Settings.getBoolean("CONFIG_game_save_actions_before_login", false);
    }

    public static JSONArray gameCodeInputMethods() {
        // Uses getJSONArray with no fallback. createAccountFields reads its key the same way.
        return Settings.getJSONArray("CONFIG_game_code_input_methods");
    }

    public static JSONArray favTabs() {
        // The fallback is passed as JSON text rather than as a JSONArray. It describes three tabs,
        // Schedule, Speaker and Venue, with type codes e, et and v, the matching sql_table names
        // event, event_type and venue, and style "fav" on each.
        return Settings.getJSONArrayOrDefault("CONFIG_fav_tabs",
                "[{\"tab_name\":\"Schedule\",\"type\":\"e\",\"sql_table\":\"event\",\"style\": \"fav\"}, " +
                        "{\"tab_name\":\"Speaker\",\"type\":\"et\",\"sql_table\":\"event_type\",\"style\": \"fav\"}, " +
                        "{\"tab_name\":\"Venue\",\"type\":\"v\",\"sql_table\":\"venue\",\"style\": \"fav\"}]");
    }

    public static JSONArray noteTabs() {
        // This fallback has four tabs. It adds Attendee, with type a and table attendee, after the
        // three tabs that favTabs also has, and it has no style field.
        return Settings.getJSONArrayOrDefault("CONFIG_note_tabs",
                "[{\"tab_name\":\"Schedule\",\"sql_table\":\"event\",\"type\":\"e\"},{\"tab_name\":\"Speaker\",\"sql_table\":\"event_type\",\"type\":\"et\"}," +
                        "{\"tab_name\":\"Attendee\",\"sql_table\":\"attendee\",\"type\":\"a\"},{\"tab_name\":\"Venue\",\"sql_table\":\"venue\",\"type\":\"v\"}]");
    }

    public static String importProfileSources() {
        // Uses getStringValue rather than getStringOrDefault, unlike the other string accessors
        // with a fallback. Falls back to "manual". getProfileImportSources returns this same
        // value.
        return Settings.getStringValue("CONFIG_import_profile_sources", "manual");
    }

    public static String changePhotoSources() {
        return Settings.getString("CONFIG_change_photo_sources");
    }

    public static boolean isHideAnonymousStreamMessagingCheckBox() {
        return Settings.getBoolean("CONFIG_hide_anonymous_stream_messaging_check_box", false);
    }

    public static boolean isHideSyncFavoritesButton() {
        return Settings.getBoolean("CONFIG_hide_sync_favorites_button", false);
    }

    public static boolean isHideZeroMinutes() {
        return Settings.getBoolean("CONFIG_hide_zero_minutes", false);
    }

    public static boolean isIgnoreMuteButton() {
        return Settings.getBoolean("CONFIG_ignore_mute_button", false);
    }

    public static int indexCategoriesLevels() {
        // Falls back to 1.
        return Settings.getInt("CONFIG_index_categories_levels", 1);
    }

    public static boolean isIndexDetailsShowEventRowThumbnail() {
        // The fallback chains to isShowEventRowThumbnail, which is true by its own fallback.
        // isVenueDetailsShowEventRowThumbnail does the same, so that one general key controls both
        // detail screens whenever their own keys are unset.
        return Settings.getBoolean("CONFIG_index_details_show_event_row_thumbnail", AppConfig.isShowEventRowThumbnail());
    }

    public static boolean isIndexCategoryCountChildrenDistinct() {
        return Settings.getBoolean("CONFIG_index_category_count_children_distinct", true);
    }

    public static boolean isIndexCategoryShowAllInParent() {
        return Settings.getBoolean("CONFIG_index_category_show_all_in_parent", false);
    }

    public static boolean isIndexScheduleSectionFallthroughToVenue() {
        return Settings.getBoolean("CONFIG_index_schedule_section_fallthrough_to_venue", false);
    }

    public static boolean isIndexShowEventCount() {
        return Settings.getBoolean("CONFIG_index_show_event_count", true);
    }

    public static int indoorFootfallTrackSyncDelay() {
        // Falls back to 300. The key does not state a unit, unlike databaseCheckMinDelaySeconds.
        return Settings.getInt("CONFIG_indoor_footfall_track_sync_delay", 300);
    }

    public static String indoorFootfallTrackUrl() {
        // The fallback is a fixed endpoint string, which the key replaces when it is set.
        return Settings.getStringOrDefault("CONFIG_indoor_footfall_track_url", "https://tracker.example/indoor/track");
    }

    public static boolean isIndoorFootfallTrackingEnabled() {
        return Settings.getBoolean("CONFIG_indoor_footfall_tracking_enabled", false);
    }

    public static boolean isInterstitialSkipButtonEnabled() {
        return Settings.getBoolean("CONFIG_interstitial_skip_button_enabled", true);
    }

    public static boolean isIntroEnableBottomBarNegativeButton() {
        return Settings.getBoolean("CONFIG_intro_enable_bottom_bar_negative_button", false);
    }

    public static boolean isIntroEnableSkipAll() {
        return Settings.getBoolean("CONFIG_intro_enable_skip_all", false);
    }

    public static boolean isUserProfilePhotoEnabled() {
        return Settings.getBoolean("CONFIG_user_profile_photo_enabled", true);
    }

    public static boolean isUserProfileBlurredBgEnabled() {
        return Settings.getBoolean("CONFIG_user_profile_blurred_bg_enabled", true);
    }

    public static int listShowMoreThreshold() {
        // Falls back to 3.
        return Settings.getInt("CONFIG_list_show_more_threshold", 3);
    }

    public static Class<?> loaderClass() {
        // Hands the key name and Loader.class to AndroidUtils.resolveClass instead of reading
        // Settings here. The result is typed Class<?>, so callers need a cast or reflection to use
        // it.
        return AndroidUtils.resolveClass("CONFIG_loader_classname", Loader.class);
    }

    public static boolean isEventRegistrationPopupEnabled() {
        return Settings.getBoolean("CONFIG_event_registration_popup_enabled", true);
    }

    public static boolean isEventRegistrationPopupTitleEnabled() {
        return Settings.getBoolean("CONFIG_event_registration_popup_title_enabled", true);
    }

    public static boolean isEventRegistrationPopupPositiveEnabled() {
        return Settings.getBoolean("CONFIG_event_registration_popup_positive_enabled", true);
    }

    public static boolean isEventRegistrationPopupNegativeEnabled() {
        return Settings.getBoolean("CONFIG_event_registration_popup_negative_enabled", true);
    }

    public static boolean isConflictRegistrationConflictCheckEnabled() {
        // The two conflict checks, for registration and for favorites, both fall back to false.
        // The required-only option below falls back to true and is read on its own, without either
        // check.
        return Settings.getBoolean("CONFIG_conflict_registration_conflict_check_enable", false);
    }

    public static boolean isConflictFavoriteCheckEnabled() {
        return Settings.getBoolean("CONFIG_conflict_favorite_check_enable", false);
    }

    public static boolean isConflictRegistrationCheckRequiredOnly() {
        return Settings.getBoolean("CONFIG_conflict_registration_check_required_only", true);
    }

    public static boolean isLockActionLinkPortrait() {
        return Settings.getBoolean("CONFIG_lock_action_link_portrait", false);
    }

    public static boolean isLockDeviceOrientation() {
        return Settings.getBoolean("CONFIG_lock_device_orientation", false);
    }

    public static boolean isLoginScannerScanPassword() {
        return Settings.getBoolean("CONFIG_login_scanner_scan_password", false);
    }

    public static boolean isMapCenterLocation() {
        return Settings.getBoolean("CONFIG_map_center_location", true);
    }

    public static int mapZoomOffset() {
        // The three zoom offsets each fall back to 0. They are read separately, and nothing here
        // checks that the minimum stays at or below the maximum.
        return Settings.getInt("CONFIG_map_zoom_offset", 0);
    }

    public static int mapZoomMinOffset() {
        return Settings.getInt("CONFIG_map_zoom_min_offset", 0);
    }

    public static int mapZoomMaxOffset() {
        return Settings.getInt("CONFIG_map_zoom_max_offset", 0);
    }

    public static int mapMaxPins() {
        // Falls back to 150.
        return Settings.getInt("CONFIG_map_max_pins", 150);
    }

    public static boolean isMapEnableBoundingBox() {
        return Settings.getBoolean("CONFIG_map_enable_bounding_box", false);
    }

    public static boolean isMapBottomBarForceUppercase() {
        return Settings.getBoolean("CONFIG_map_bottom_bar_force_uppercase", true);
    }

    public static boolean isMapFilterCategories() {
        return Settings.getBoolean("CONFIG_map_filter_categories", true);
    }

    public static boolean isMapFilterFavorites() {
        return Settings.getBoolean("CONFIG_map_filter_favorites", true);
    }

    public static boolean isMapForceVenueList() {
        return Settings.getBoolean("CONFIG_map_force_venue_list", false);
    }

    public static boolean isMapForceOceanMapShowCentreButton() {
        return Settings.getBoolean("CONFIG_map_force_ocean_map_show_centre_button", false);
    }

    public static boolean isMapHideSingleRegionTopbar() {
        return Settings.getBoolean("CONFIG_map_hide_single_region_topbar", true);
    }

    public static boolean isMapHidePinFilter() {
        return Settings.getBoolean("CONFIG_map_hide_pin_filter", false);
    }

    public static boolean isMapsDownloadAllOverlays() {
        return Settings.getBoolean("CONFIG_maps_download_all_overlays", false);
    }

    public static boolean isMapsUsePackaged() {
        return Settings.getBoolean("CONFIG_maps_use_packaged", true);
    }

    public static boolean isMeetingsEnabled() {
        return Settings.getBoolean("CONFIG_meetings_enabled", true);
    }

    public static Class<?> multieventPickerClass() {
        // Resolved the same way as loaderClass, with MEGActivity.class as the class argument.
        return AndroidUtils.resolveClass("CONFIG_multievent_picker_class", MEGActivity.class);
    }

    public static int multiMessageDelaySeconds() {
        // Falls back to 5.
        return Settings.getInt("CONFIG_multi_message_delay_seconds", 5);
    }

    public static boolean isMyProfileShowSettings() {
        return Settings.getBoolean("CONFIG_my_profile_show_settings", true);
    }

    public static boolean isMyProfileShowSettingsInTopBar() {
        return Settings.getBoolean("CONFIG_my_profile_show_settings_in_top_bar", true);
    }

    public static String myProfileTile() {
        // Falls back to an empty string. The networking tabs below do the same.
        return Settings.getStringOrDefault("CONFIG_my_profile_tile", "");
    }

    public static String networkingTabs() {
        return Settings.getStringOrDefault("CONFIG_networking_tabs", "");
    }

    public static String[] nonregisteringRoles() {
        return Settings.getStringArray("CONFIG_nonregistering_roles", ",");
    }

    public static JSONArray createAccountFields() {
        return Settings.getJSONArray("CONFIG_create_account_fields");
    }

    public static int numberOfTimesToPromptFromFavoriting() {
        // Falls back to 1.
        return Settings.getInt("CONFIG_number_of_times_to_prompt_from_favoriting", 1);
    }

    public static boolean isOpenInBrowserMenuOption() {
        return Settings.getBoolean("CONFIG_open_in_browser_menu_option", true);
    }

    public static boolean isParticipantsEnableAutoheader() {
        return Settings.getBoolean("CONFIG_participants_enable_autoheader", true);
    }

    public static boolean isSettingsShowPushNotifOptin() {
        return Settings.getBoolean("CONFIG_settings_show_push_notif_optin", true);
    }

    public static Boolean isSettingsShowTermsConditions() {
        // Declared as a boxed Boolean, so the primitive from getBoolean is autoboxed. Its
        // neighbours return a primitive boolean.
        return Settings.getBoolean("CONFIG_settings_show_terms_conditions", false);
    }

    public static boolean isPasswordRecoveryEnabled() {
        return Settings.getBoolean("CONFIG_password_recovery_enabled", false);
    }

    public static boolean isPasswordRecoveryOpenExternal() {
        return Settings.getBoolean("CONFIG_password_recovery_open_external", true);
    }

    public static boolean isPasswordlessLoginEnabled() {
        return Settings.getBoolean("CONFIG_passwordless_login_enabled", false);
    }

    public static boolean isPollSeparateDetails() {
        return Settings.getBoolean("CONFIG_poll_separate_details", true);
    }

    public static boolean isPollShowPvalue() {
        return Settings.getBoolean("CONFIG_poll_show_pvalue", true);
    }

    public static boolean isPollShowVotesCount() {
        return Settings.getBoolean("CONFIG_poll_show_votes_count", true);
    }

    public static boolean isQuickPlayScheduleListIconEnabled() {
        return Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_icon", true);
    }

    public static boolean isQuickPlayScheduleListPlayEnabled() {
        return Settings.getBoolean("CONFIG_enable_quick_play_schedule_list_play", false);
    }

    public static boolean isRemindersEnabled() {
        return Settings.getBoolean("CONFIG_enable_reminders", true);
    }

    public static int qrCodeSize() {
        // Falls back to 50.
        return Settings.getInt("CONFIG_qr_code_size", 50);
    }

    public static boolean hasSideMenuAd() {
        return Settings.getBoolean("CONFIG_has_side_menu_ad", false);
    }

    public static boolean isSettingsShowAnalyticsOptin() {
        // Uses getBooleanOrResource, so the fallback comes from a boolean resource rather than a
        // literal. The track-user-id flag below works the same way.
        return Settings.getBooleanOrResource("CONFIG_settings_show_analytics_optin", BoolRes.settingsShowAnalyticsOptin);
    }

    public static boolean isSettingsShowAnalyticsTrackUserId() {
        return Settings.getBooleanOrResource("CONFIG_settings_show_analytics_track_user_id", BoolRes.settingsShowAnalyticsTrackUserId);
    }

    public static boolean isSettingsShowAttendeeOptin() {
        return Settings.getBoolean("CONFIG_settings_show_attendee_optin", true);
    }

    public static boolean isSettingsShowDirectMessageOptin() {
        return Settings.getBoolean("CONFIG_settings_show_direct_message_optin", true);
    }

    public static boolean isSettingsShowEmailOptin() {
        return Settings.getBoolean("CONFIG_settings_show_email_optin", true);
    }

    public static boolean isSettingsShowIbeacon() {
        return Settings.getBoolean("CONFIG_settings_show_ibeacon", true);
    }

    public static boolean isSettingsShowLogout() {
        return Settings.getBoolean("CONFIG_settings_show_logout", true);
    }

    public static boolean isSettingsShowPushLocation() {
        return Settings.getBoolean("CONFIG_settings_show_push_location", true);
    }

    public static String registrationCutoffTitle() {
        // Uses getStringOrResource, so the fallback is a string resource id rather than literal
        // text.
        return Settings.getStringOrResource("CONFIG_registration_cutoff_title", StringRes.registrationCutoffTitle);
    }

    public static String registrationCutoffTitleFor(String lang) {
        // Reads the same key as registrationCutoffTitle, but passes lang as the fallback instead
        // of a resource.
        return Settings.getStringOrDefault("CONFIG_registration_cutoff_title", lang);
    }

    public static String[] registrationAlertValues() {
        // A zero-length array is built on every call as the fallback, so this returns no null when
        // the fallback applies. The restriction values below work the same way.
        return Settings.getStringArrayOrDefault("CONFIG_registration_alert_values", new String[0]);
    }

    public static String[] registrationRestrictionValues() {
        return Settings.getStringArrayOrDefault("CONFIG_registration_restriction_values", new String[0]);
    }

    public static String sessionLiveMessageLocale() {
        return Settings.getString("CONFIG_session_live_message_locale");
    }

    public static String userAgent() {
        return Settings.getString("CONFIG_USER_AGENT");
    }

    public static int psnMessageCollectionColumnsCount() {
        // Falls back to 2 columns. The landscape variant below is a separate key that falls back
        // to 3.
        return Settings.getInt("CONFIG_psn_message_collection_columns_count", 2);
    }

    public static int psnMessageCollectionColumnsCountLandscape() {
        return Settings.getInt("CONFIG_psn_message_collection_columns_count_landscape", 3);
    }

    public static boolean isPsnShowAnonymousMessages() {
        return Settings.getBoolean("CONFIG_psn_show_anonymous_messages", false);
    }

    public static boolean isPsnCommentsAllowInvalid() {
        return Settings.getBoolean("CONFIG_psn_comments_allow_invalid", true);
    }

    // resources
    public static boolean isResourceFlagEnabled() {
        // Reads only BoolRes.resourceFlag from the app's resources, with no Settings key, so no
        // Settings entry can change it. It needs Controller.getContext() to return a context.
        return Controller
                .getContext()
                .getResources()
                .getBoolean(BoolRes.resourceFlag);
    }

    public static boolean isScheduleCategoryFilterAnd() {
        return Settings.getBoolean("CONFIG_schedule_category_filter_and", false);
    }

    public static String scheduleCalendarFullFormat() {
        // The fallback "EEEE, MMMM dd" uses date-pattern letters: the full weekday name, the full
        // month name and a two-digit day.
        return Settings.getStringOrDefault("CONFIG_schedule_calendar_full_format", "EEEE, MMMM dd");
    }

    public static int scheduleHourDayStart() {
        // The fallback is read from an integer resource on every call, even when the key is set,
        // because the argument is evaluated first.
        return Settings.getInt("CONFIG_schedule_hour_day_start",
                Controller
                        .getContext()
                        .getResources()
                        .getInteger(IntegerRes.scheduleHourDayStart));
    }

    public static boolean isSyncShowLogoutInBottombar() {
        return Settings.getBoolean("CONFIG_sync_show_logout_in_bottombar", false);
    }

    public static long syncDelay() {
        // Falls back to 300, as a long.
        return Settings.getLong("CONFIG_sync_delay", 300);
    }

    public static boolean isSatelliteMapView() {
        return Settings.getBoolean("CONFIG_satellite_map_view", false);
    }

    public static float searchAutomaticExecutionDelay() {
        // Falls back to 1, as a float.
        return Settings.getFloat("CONFIG_search_automatic_execution_delay", 1f);
    }

    public static boolean isSearchEnabled() {
        return Settings.getBoolean("CONFIG_enable_search", true);
    }

    public static boolean isSearchFilterShowWhatson() {
        return Settings.getBoolean("CONFIG_search_filter_show_whatson", false);
    }

    @Deprecated
    public static int searchMinChar() {
        // Falls back to 2. searchMinimumCharacterLength reads a different key that falls back to
        // 3, so moving a caller from this method to that one changes the default from 2 to 3
        // unless a key is set.
        return Settings.getInt("CONFIG_search_min_char", 2);
    }

    public static int searchMinimumCharacterLength() {
        return Settings.getInt("CONFIG_search_minimum_character_length", 3);
    }

    @Deprecated
    public static boolean isSearchShowEventCategory() {
        return Settings.getBoolean("CONFIG_search_show_event_category", false);
    }

    @Deprecated
    public static boolean isSearchShowEventTypeCategory() {
        return Settings.getBoolean("CONFIG_search_show_event_type_category", false);
    }

    public static String searchIndexExtraJoin() {
        // Falls back to an empty string. The value is returned raw, with no check on its content.
        // The extra-where accessor below works the same way.
        return Settings.getStringOrDefault("CONFIG_search_index_extra_join", "");
    }

    public static String searchIndexExtraWhere() {
        return Settings.getStringOrDefault("CONFIG_search_index_extra_where", "");
    }

    public static String searchResultsLimit() {
        // Returns the text "30", not a number.
        return Settings.getStringOrDefault("CONFIG_search_results_limit", "30");
    }

    public static boolean isLegacySearchEnabled() {
        // Falls back to true. isSearchLegacyEnabled returns this same value.
        return Settings.getBoolean("CONFIG_search_legacy_enabled", true);
    }

    public static String sessionLiveMessageDateFormat() {
        // In the fallback pattern, 'at' is quoted literal text, and h:mm a is 12-hour time
        // followed by an AM/PM marker.
        return Settings.getStringOrDefault("CONFIG_session_live_message_date_format", "MMMM dd 'at' h:mm a");
    }

    public static JSONObject sessionLive() {
        // Uses getJSONObject with no fallback, unlike errorMessageMapping.
        return Settings.getJSONObject("CONFIG_session_live");
    }

    public static boolean isShareMyPin() {
        // Falls back to false. isPinSharingEnabled returns this same value.
        return Settings.getBoolean("CONFIG_share_my_pin", false);
    }

    public static boolean isShareMyPinUseEventLocation() {
        return Settings.getBoolean("CONFIG_share_my_pin_use_event_location", false);
    }

    public static boolean isShowAttendeeCategoryRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_attendee_category_row_thumbnail", true);
    }

    public static boolean isShowAttendeeRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_attendee_row_thumbnail", true);
    }

    public static boolean isShowCategoryRowAllThumbnail() {
        return Settings.getBoolean("CONFIG_show_category_row_all_thumbnail", false);
    }

    public static boolean isShowCategoryRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_category_row_thumbnail", true);
    }

    public static boolean isShowDeviceTime() {
        // Combines two keys: the result is true if show_device_time is true, or if
        // disable_local_time_display is false. When both fall back (false and true), the result is
        // false || !true, which is false. Because || short-circuits, the second key is read only
        // when the first one yields false.
        return Settings.getBoolean("CONFIG_show_device_time", false) || !Settings.getBoolean("CONFIG_disable_local_time_display", true);
    }

    public static boolean isShowDetailsHeaderSubtitle() {
        return Settings.getBoolean("CONFIG_show_details_header_subtitle", true);
    }

    public static boolean isShowDetailsSubtitleCategories() {
        return Settings.getBoolean("CONFIG_show_details_subtitle_categories", true);
    }

    public static boolean isShowEventRowThumbnail() {
        // Also serves as the fallback for isIndexDetailsShowEventRowThumbnail and
        // isVenueDetailsShowEventRowThumbnail.
        return Settings.getBoolean("CONFIG_show_event_row_thumbnail", true);
    }

    public static boolean isShowIndexRowSubtitle() {
        return Settings.getBoolean("CONFIG_show_index_row_subtitle", true);
    }

    public static boolean isShowIndexRowSubtitle2() {
        return Settings.getBoolean("CONFIG_show_index_row_subtitle2", false);
    }

    public static boolean isShowIndexRowThumbnail() {
        // Also serves as the fallback for isShowRowThumbnailFor.
        return Settings.getBoolean("CONFIG_show_index_row_thumbnail", true);
    }

    public static boolean isShowMeetingRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_meeting_row_thumbnail", false);
    }

    public static boolean isShowMapVenueList() {
        return Settings.getBoolean("CONFIG_show_map_venue_list", true);
    }

    public static boolean isShowMyProfileLogoutButton() {
        return Settings.getBoolean("CONFIG_show_my_profile_logout_button", false);
    }

    public static boolean isShowPasswordInputText() {
        return Settings.getBoolean("CONFIG_show_password_input_text", false);
    }

    public static boolean isShowPendingFeedbackFavoriteIcon() {
        return Settings.getBoolean("CONFIG_show_pending_feedback_favorite_icon", true);
    }

    public static boolean isShowSideMenuPidIcon() {
        return Settings.getBoolean("CONFIG_show_side_menu_pid_icon", true);
    }

    public static boolean isShowRowThumbnailFor(String prefix) {
        // The key is built from prefix. For example, "attendee" gives
        // "CONFIG_show_attendee_row_thumbnail", the same key that isShowAttendeeRowThumbnail
        // reads. Here, though, the fallback is the index-row flag rather than true, so the two
        // methods can disagree when the key is unset and index thumbnails are off.
        return Settings.getBoolean("CONFIG_show_" + prefix + "_row_thumbnail", AppConfig.isShowIndexRowThumbnail());
    }

    public static boolean isShowSponsorsUpfront() {
        return Settings.getBoolean("CONFIG_show_sponsors_upfront", false);
    }

    public static boolean isShowVenueRowThumbnail() {
        return Settings.getBoolean("CONFIG_show_venue_row_thumbnail", true);
    }

    public static boolean isSignupOpenExternal() {
        return Settings.getBoolean("CONFIG_signup_open_external", true);
    }

    public static String sponsorsCategoryName() {
        // Falls back to "Sponsors".
        return Settings.getStringOrDefault("CONFIG_sponsors_category_name", "Sponsors");
    }

    public static boolean isStartStopTimeDisplay() {
        return Settings.getBoolean("CONFIG_start_stop_time_display", false);
    }

    public static boolean isSubcategoryListHeadersEnabled() {
        return Settings.getBoolean("CONFIG_enable_subcategory_list_headers", false);
    }

    public static boolean isSubCategoryListHideAllCell() {
        return Settings.getBoolean("CONFIG_sub_category_list_hide_all_cell", false);
    }

    public static boolean isSubCategoryRecordsAmtInCellHide() {
        return Settings.getBoolean("CONFIG_sub_category_records_amt_in_cell_hide", false);
    }

    public static boolean isTabletEnabled() {
        return Settings.getBoolean("CONFIG_enable_tablet", true);
    }

    public static boolean isTopFilterEnabledFor(String source) {
        // The key is built from source. For example, "venue" gives
        // "CONFIG_enable_venue_top_filter". Falls back to false.
        return Settings.getBoolean("CONFIG_enable_" + source + "_top_filter", false);
    }

    public static String unfavoritableOnFavoriteMessage(int mode) {
        // Math.abs folds the sign, so modes 2 and -2 both read the key ending in "_message_2".
        // Math.abs(Integer.MIN_VALUE) stays negative, which gives the suffix "-2147483648". The
        // fallback comes from a string resource.
        return Settings.getStringOrResource("CONFIG_unfavoritable_on_favorite_message_" + Math.abs(mode), StringRes.unfavoritableOnFavoriteMessage);
    }

    public static int ratingPromptAttempts() {
        // Falls back to 3, while login prompts below fall back to 0.
        return Settings.getInt("CONFIG_rating_prompt_attempts", 3);
    }

    public static int loginPromptAttempts() {
        return Settings.getInt("CONFIG_login_prompt_attempts", 0);
    }

    public static boolean isUrbanAirshipNamedUserEnabled() {
        return Settings.getBoolean("CONFIG_urban_airship_named_user_enabled", false);
    }

    public static boolean isVenueFallthroughToEventType() {
        // A nested read: this key falls back to CONFIG_skip_venue_detail, which itself falls back
        // to true, and both are read on every call. Example: with this key unset and the skip key
        // false, the result is false.
        return Settings.getBoolean("CONFIG_venue_fallthrough_to_event_type", Settings.getBoolean("CONFIG_skip_venue_detail", true));
    }

    public static boolean isVenueDetailsShowEventRowThumbnail() {
        // Chained to isShowEventRowThumbnail, like the index-details variant above.
        return Settings.getBoolean("CONFIG_venue_details_show_event_row_thumbnail", AppConfig.isShowEventRowThumbnail());
    }

    public static boolean isVenueFilterShowWhatson() {
        return Settings.getBoolean("CONFIG_venue_filter_show_whatson", false);
    }

    public static String venueEventsQueryLimit() {
        // Returns the text "100", not a number.
        return Settings.getStringOrDefault("CONFIG_venue_events_query_limit", "100");
    }

    public static boolean isVotingEnabled() {
        return Settings.getBoolean("CONFIG_voting_enabled", false);
    }

    public static String votingDetailDisplayType() {
        // Falls back to "et_voting".
        return Settings.getStringOrDefault("CONFIG_voting_detail_display_type", "et_voting");
    }

    public static boolean isWebviewEnableViewport() {
        return Settings.getBoolean("CONFIG_webview_enable_viewport", true);
    }

    public static boolean isWebviewForceOfflineCaching() {
        return Settings.getBoolean("CONFIG_webview_force_offline_caching", true);
    }

    public static boolean isWebviewOpenPdfInGoogledrive() {
        return Settings.getBoolean("CONFIG_webview_open_pdf_in_googledrive", true);
    }

    public static String[] whiteListUrlParams() {
        return Settings.getStringArray("CONFIG_white_list_url_params", ",");
    }

    public static boolean isRandomizeAdBannerStartingPosition() {
        return Settings.getBoolean("CONFIG_randomize_ad_banner_starting_position", true);
    }

    public static double whatsonBannerDurationSec() {
        // Falls back to 5 as a double, while the animation value below is a long that falls back
        // to 1. The two related durations use different numeric types.
        return Settings.getDouble("CONFIG_whatson_banner_duration_sec", 5d);
    }

    public static boolean isWhatsonBannerSliding() {
        return Settings.getBoolean("CONFIG_whatson_banner_sliding", true);
    }

    public static long whatsonBannerAnimationSec() {
        return Settings.getLong("CONFIG_whatson_banner_animation_sec", 1);
    }

    // The names that callers use for the accessors above.

    public static boolean isExportNoteDetailEnabled() {
        // Each method in this section only delegates: it returns the earlier accessor's value with
        // no logic of its own, so its key, fallback and any chaining are those of the method it
        // calls.
        return isEnableExportNoteDetail();
    }

    public static boolean isExportNoteGlobalEnabled() {
        return isEnableExportNoteGlobal();
    }

    public static boolean isFavoritesNavbarExportAll() {
        return isEnableFavoritesNavbarExportAll();
    }

    public static boolean isFeedbackEnabled() {
        // Reads the about-screen send-feedback key, not any CONFIG_feedback_* key.
        return isAboutDisplaySendFeedback();
    }

    public static boolean isPoweredByEnabled() {
        return isAboutDisplayPoweredBy();
    }

    public static boolean isRateEnabled() {
        return isAboutDisplayRateThisApp();
    }

    public static boolean isTellAFriendEnabled() {
        return isAboutDisplayTellAFriend();
    }

    public static boolean isSettingsEnabled() {
        // Reads the about-screen app-settings key, not any CONFIG_settings_show_* key.
        return aboutDisplayAppSettings();
    }

    public static boolean useAboutIcons() {
        return aboutSectionsShowLeftImage();
    }

    public static String getAboutLayout(String defaultAboutSections) {
        // Passes the caller's fallback through unchanged.
        return aboutSections(defaultAboutSections);
    }

    public static boolean isLoginScannerEnabled() {
        return isEnableLoginScanner();
    }

    public static boolean isSearchLegacyEnabled() {
        return isLegacySearchEnabled();
    }

    public static boolean isSettingsPushNotifOptinShown() {
        return isSettingsShowPushNotifOptin();
    }

    public static boolean isTabletModeEnabled() {
        return isTabletEnabled();
    }

    public static boolean useWideViewPort() {
        return isWebviewEnableViewport();
    }

    public static boolean showEmptyDocuments() {
        return isDocumentShowNoDoc();
    }

    public static int descriptionCollapsedLines() {
        // Returns 4 unless the show-more key is set.
        return descriptionShowMoreMaxLines();
    }

    public static String getTagSearchLimit() {
        return addTagsSearchLimit();
    }

    public static String getProfileImportSources() {
        return importProfileSources();
    }

    public static String getFeedbackBannerImage() {
        return evaluationBannerPictureUrl();
    }

    public static String getFeedbackBannerLink() {
        return evaluationBannerLinkUrl();
    }

    public static boolean isProfileImageEnabled() {
        return isUserProfilePhotoEnabled();
    }

    public static boolean isProfileBannerEnabled() {
        return isUserProfileBlurredBgEnabled();
    }

    public static long getAttendeeSyncInterval() {
        // Returns auxAttendeesLifetime, which is 300000 by its fallback.
        return auxAttendeesLifetime();
    }

    public static boolean isPinSharingEnabled() {
        return isShareMyPin();
    }

    // Keys that only these callers read.

    public static boolean isDocumentCacheEnabled() {
        // Falls back to true.
        return Settings.getBoolean("CONFIG_document_cache_enabled", true);
    }

    public static String getHost() {
        // This accessor and the two after it read AUTH_-prefixed keys through getString with no
        // fallback, unlike the CONFIG_ keys elsewhere in this class.
        return Settings.getString("AUTH_custom_host");
    }

    public static String getWebHost() {
        return Settings.getString("AUTH_custom_web_host");
    }

    public static String getWebHost2() {
        return Settings.getString("AUTH_custom_web_host_2");
    }

    public static String getShareBaseUrl() {
        // Falls back to an empty string.
        return Settings.getStringOrDefault("CONFIG_share_base_url", "");
    }

    public static boolean showCategoryDescription() {
        return Settings.getBoolean("CONFIG_show_category_description", false);
    }

    public static String categoryDescriptionField() {
        // Falls back to "description".
        return Settings.getStringOrDefault("CONFIG_category_description_field", "description");
    }

    public static int categoryDescriptionStyle() {
        // Returns an int read from CONFIG_category_description_lines. Its fallback is
        // descriptionShowMoreMaxLines, which is 4 unless that key is set, so both keys are read on
        // every call.
        return Settings.getInt("CONFIG_category_description_lines", descriptionShowMoreMaxLines());
    }

    public static boolean showListHeader() {
        return Settings.getBoolean("CONFIG_show_list_header", false);
    }

    public static boolean useTitleRowHeader() {
        return Settings.getBoolean("CONFIG_use_title_row_header", false);
    }

    public static String getAttendeeHeaderOptions() {
        return Settings.getString("CONFIG_attendee_header_options");
    }

    public static boolean isProxyFavsSyncEnabled() {
        return Settings.getBoolean("CONFIG_proxy_favs_sync_enabled", false);
    }

    public static boolean showOverlayIcon() {
        return Settings.getBoolean("CONFIG_show_overlay_icon", false);
    }

    public static boolean showProfileHeader() {
        return Settings.getBoolean("CONFIG_show_profile_header", false);
    }

    public static boolean showProfilePhoto() {
        // Falls back to true, while showProfileHeader just above falls back to false.
        return Settings.getBoolean("CONFIG_show_profile_photo", true);
    }

}
