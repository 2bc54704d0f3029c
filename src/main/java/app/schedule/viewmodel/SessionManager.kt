package app.schedule.viewmodel

import actions.ActionModel
import actions.ActionType
import listitems.SectionItem
import kotlin.reflect.KClass

/**
 * Makes the row of one class of page entries (type), under its section, with its actions.
 */
interface SessionManager<T : Any, R> {
    val type: KClass<T>

    fun createViewModel(item: T, sectionViewModel: SectionItem, actions: Map<ActionType, ActionModel>?): R
}
