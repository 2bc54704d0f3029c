/*
 * Turns an EventDay into the list's day row by copying its date and label; the section and actions
 * passed in play no part.
 */
package app.schedule.viewmodel

import actions.ActionModel
import actions.ActionType
import listitems.EventDayItem
import listitems.SectionItem
import sessions.EventDay
import kotlin.reflect.KClass

/**
 * The row of a day that a page lists.
 */
open class EventDayTransformer : SessionManager<EventDay, EventDayItem> {
    override val type: KClass<EventDay> = EventDay::class

    override fun createViewModel(item: EventDay, sectionViewModel: SectionItem, actions: Map<ActionType, ActionModel>?): EventDayItem =
        EventDayItem(item.date, item.label)
}
