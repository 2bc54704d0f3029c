/*
 * Gives each user-visible text of the recommendations screen and its rating dialog as a read-only
 * string, so every label and alert message comes from one implementation.
 */
package app.recommendations2

/**
 * The texts of the recommendations screen and of its rating dialog.
 */
interface LabelProvider {
    val showAllLabel: String
    val onNowLabel: String
    val matchesDescription: String
    val noResultsTitle: String
    val emptyViewLoginSubtitle: String
    val noPermissionAttendeeList: String
    val attendeesPermissionSubtitle: String
    val tagBadgeTitle: String
    val cancelButtonLabel: String
    val ratingAlertTitle: String
    val ratingAlertMessage: String
    val notSuccessfulResponseMessage: String
    val positiveButtonLabel: String
    val negativeButtonLabel: String
    val positiveConfirmationMessage: String
    val negativeConfirmationMessage: String
}
