/*
 * Supplies recommendation screen texts by reading each one from Settings under a SEMANTICS_ key,
 * passing a string resource id as the second argument. Every property is a getter, so each access
 * repeats the lookup and reflects changed settings.
 */
package app.recommendations2

import app.res.Settings
import ids.R

class RecommendationLabels : LabelProvider {

    override val showAllLabel: String
        get() = Settings.requireString("SEMANTICS_matches_bottom_bar_show_all", R.string.show_all)

    override val onNowLabel: String
        get() = Settings.requireString("SEMANTICS_matches_bottom_bar_on_now", R.string.on_now)

    override val matchesDescription: String
        get() = Settings.requireString("SEMANTICS_description_matches", R.string.description_matches)

    override val noResultsTitle: String
        get() = Settings.requireString("SEMANTICS_empty_view_no_results_title", R.string.empty_view_no_results_title)

    /**
     * The second argument here is itself a settings lookup of the login tag title, evaluated on
     * every access before the outer lookup, so this label falls back through
     * SEMANTICS_tag_login_title rather than through a resource of its own.
     */
    override val emptyViewLoginSubtitle: String
        get() = Settings.requireString(
            "SEMANTICS_empty_view_login_subtitle",
            Settings.requireString("SEMANTICS_tag_login_title", R.string.tag_login_title),
        )

    override val noPermissionAttendeeList: String
        get() = Settings.requireString("SEMANTICS_no_permission_attendee_list", R.string.no_permission_attendee_list)

    /**
     * Passes the same resource id as noPermissionAttendeeList, so the two labels share their
     * second argument and differ only by settings key.
     */
    override val attendeesPermissionSubtitle: String
        get() = Settings.requireString("SEMANTICS_attendees_permission_view_subtitle", R.string.no_permission_attendee_list)

    /**
     * Key and resource names differ here: the badge title key is paired with the matches_no_badge
     * resource.
     */
    override val tagBadgeTitle: String
        get() = Settings.requireString("SEMANTICS_tag_badge_title", R.string.matches_no_badge)

    /**
     * The rating labels from here on use the recommendation_rating prefix for both key and
     * resource, one pair per dialog text.
     */
    override val cancelButtonLabel: String
        get() = Settings.requireString("SEMANTICS_recommendation_rating_cancel_button", R.string.recommendation_rating_cancel_button)

    override val ratingAlertTitle: String
        get() = Settings.requireString("SEMANTICS_recommendation_rating_alert_title", R.string.recommendation_rating_alert_title)

    override val ratingAlertMessage: String
        get() = Settings.requireString("SEMANTICS_recommendation_rating_alert_message", R.string.recommendation_rating_alert_message)

    override val notSuccessfulResponseMessage: String
        get() = Settings.requireString("SEMANTICS_recommendation_rating_not_successful_response_message", R.string.recommendation_rating_not_successful_response_message)

    override val positiveButtonLabel: String
        get() = Settings.requireString("SEMANTICS_recommendation_rating_positive_button", R.string.recommendation_rating_positive_button)

    override val negativeButtonLabel: String
        get() = Settings.requireString("SEMANTICS_recommendation_rating_negative_button", R.string.recommendation_rating_negative_button)

    override val positiveConfirmationMessage: String
        get() = Settings.requireString("SEMANTICS_recommendation_rating_positive_confirmation_message", R.string.recommendation_rating_positive_confirmation_message)

    override val negativeConfirmationMessage: String
        get() = Settings.requireString("SEMANTICS_recommendation_rating_negative_confirmation_message", R.string.recommendation_rating_negative_confirmation_message)
}
