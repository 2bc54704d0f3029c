/*
 * Declares the read-only texts that the schedule and agenda screens use for accessibility labels,
 * empty and error states, filtered lists, filter titles, tab titles and row link actions. Every
 * member is a non-null String, so an implementation has to supply a value for each one. Screens
 * that show an empty agenda, a login prompt or a filter section each read their title, subtitle or
 * button text from here.
 */
package app.accessibility

/**
 * The schedule's accessibility and empty-state texts; AccessibilityStrings reads them from the settings.
 */
interface AccessibilityStringSource {
    val agendaGapFilteredListTitle: String
    val scheduleEmptyDayTitle: String
    val watchLiveActionText: String
    val agendaEmptyTitle: String
    val urlLinkActionText: String
    val documentLinkActionText: String
    val agendaEmptyDaySubtitle: String
    val scheduleEmptyViewErrorTitle: String
    val sessionRecommendationReason: String
    val filteredListTitle: String
    val scheduleEmptyViewEmptyTitle: String
    val filteredListEmptyTitle: String
    val agendaLoginRequiredEmptySubtitle: String
    val ticketLinkActionText: String
    val scheduleEmptyViewErrorSubtitle: String
    val filtersTemporalTitle: String
    val agendaGapCellActionText: String
    val agendaLoginRequiredEmptyTitle: String
    val agendaLoginButtonText: String
    val filteredListEmptySubtitle: String
    val scheduleEmptyDaySubtitle: String
    val filtersVenueCategoryTitle: String
    val tabTitleSchedule: String
    val agendaEmptySubtitle: String
    val tabTitleAgenda: String
    val scheduleEmptyViewEmptySubtitle: String
    val agendaEmptyDayTitle: String
    val filtersSessionCategoryTitle: String
}
