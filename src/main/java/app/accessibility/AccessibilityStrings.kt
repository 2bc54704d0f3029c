/*
 * Supplies the accessibility text for schedule and agenda screens: tab titles, empty and error
 * states, filter section titles, login prompts and link action labels. Each property is a getter
 * that calls requireString with a key formed as SEMANTICS_ followed by the string resource's entry
 * name, together with that resource's id from app.schedule.di.R. No value is stored, so every read
 * calls requireString again and returns whatever it gives at that moment. The class holds no state
 * and needs no setup or call order.
 */
package app.accessibility

import app.res.Settings.requireString
import app.schedule.di.R

/**
 * Open, so a subclass can override single getters to supply other text while inheriting the rest.
 */
open class AccessibilityStrings: AccessibilityStringSource{
    /**
     * When adding an entry, keep the key as SEMANTICS_ plus the exact resource name, as every
     * getter here does; the compiler rejects a missing R.string id but not a mistyped key.
     */
    override val agendaGapFilteredListTitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_gap_filtered_list_title", R.string.schedulev2_agenda_gap_filtered_list_title)
    override val scheduleEmptyDayTitle: String
        get() = requireString("SEMANTICS_schedulev2_schedule_empty_day_title", R.string.schedulev2_schedule_empty_day_title)
    /**
     * Key and resource lack the schedulev2_ prefix that most entries carry, so that prefix cannot
     * be assumed when deriving a key from a property name.
     */
    override val watchLiveActionText: String
        get() = requireString("SEMANTICS_watch_live_action_text", R.string.watch_live_action_text)
    override val agendaEmptyTitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_empty_title", R.string.schedulev2_agenda_empty_title)
    override val urlLinkActionText: String
        get() = requireString("SEMANTICS_url_link_action_text", R.string.url_link_action_text)
    override val documentLinkActionText: String
        get() = requireString("SEMANTICS_document_link_action_text", R.string.document_link_action_text)
    override val agendaEmptyDaySubtitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_empty_day_subtitle", R.string.schedulev2_agenda_empty_day_subtitle)
    override val scheduleEmptyViewErrorTitle: String
        get() = requireString("SEMANTICS_schedule_empty_view_error_title", R.string.schedule_empty_view_error_title)
    override val sessionRecommendationReason: String
        get() = requireString("SEMANTICS_session_recommendation_reason", R.string.session_recommendation_reason)
    override val filteredListTitle: String
        get() = requireString("SEMANTICS_schedulev2_filtered_list_title", R.string.schedulev2_filtered_list_title)
    override val scheduleEmptyViewEmptyTitle: String
        get() = requireString("SEMANTICS_schedule_empty_view_empty_title", R.string.schedule_empty_view_empty_title)
    override val filteredListEmptyTitle: String
        get() = requireString("SEMANTICS_schedulev2_filtered_list_empty_title", R.string.schedulev2_filtered_list_empty_title)
    override val agendaLoginRequiredEmptySubtitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_login_required_empty_subtitle", R.string.schedulev2_agenda_login_required_empty_subtitle)
    override val ticketLinkActionText: String
        get() = requireString("SEMANTICS_ticket_link_action_text", R.string.ticket_link_action_text)
    override val scheduleEmptyViewErrorSubtitle: String
        get() = requireString("SEMANTICS_schedule_empty_view_error_subtitle", R.string.schedule_empty_view_error_subtitle)
    /**
     * Filter section titles come in three kinds: temporal here, venue category and session
     * category further down.
     */
    override val filtersTemporalTitle: String
        get() = requireString("SEMANTICS_schedulev2_filters_temporal_title", R.string.schedulev2_filters_temporal_title)
    override val agendaGapCellActionText: String
        get() = requireString("SEMANTICS_agenda_gap_cell_action_text", R.string.agenda_gap_cell_action_text)
    override val agendaLoginRequiredEmptyTitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_login_required_empty_title", R.string.schedulev2_agenda_login_required_empty_title)
    override val agendaLoginButtonText: String
        get() = requireString("SEMANTICS_schedulev2_agenda_login_button_text", R.string.schedulev2_agenda_login_button_text)
    override val filteredListEmptySubtitle: String
        get() = requireString("SEMANTICS_schedulev2_filtered_list_empty_subtitle", R.string.schedulev2_filtered_list_empty_subtitle)
    override val scheduleEmptyDaySubtitle: String
        get() = requireString("SEMANTICS_schedulev2_schedule_empty_day_subtitle", R.string.schedulev2_schedule_empty_day_subtitle)
    override val filtersVenueCategoryTitle: String
        get() = requireString("SEMANTICS_schedulev2_filters_venue_category_title", R.string.schedulev2_filters_venue_category_title)
    /**
     * The two tab titles are this one and tabTitleAgenda; both keep the schedulev2_tab_title_
     * prefix.
     */
    override val tabTitleSchedule: String
        get() = requireString("SEMANTICS_schedulev2_tab_title_schedule", R.string.schedulev2_tab_title_schedule)
    override val agendaEmptySubtitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_empty_subtitle", R.string.schedulev2_agenda_empty_subtitle)
    override val tabTitleAgenda: String
        get() = requireString("SEMANTICS_schedulev2_tab_title_agenda", R.string.schedulev2_tab_title_agenda)
    override val scheduleEmptyViewEmptySubtitle: String
        get() = requireString("SEMANTICS_schedule_empty_view_empty_subtitle", R.string.schedule_empty_view_empty_subtitle)
    override val agendaEmptyDayTitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_empty_day_title", R.string.schedulev2_agenda_empty_day_title)
    override val filtersSessionCategoryTitle: String
        get() = requireString("SEMANTICS_schedulev2_filters_session_category_title", R.string.schedulev2_filters_session_category_title)

}
