/*
 * Maps a BreakItem to an AgendaHeaderItem showing the break's label with an empty subtitle.
 */
package app.schedule.viewmodel

import actions.ActionModel
import actions.ActionType
import agenda.BreakItem
import listitems.AgendaHeaderItem
import listitems.SectionItem
import kotlin.reflect.KClass

/**
 * The row of a break between sessions: its label.
 */
open class SessionGroupTransformer : SessionManager<BreakItem, AgendaHeaderItem> {
    override val type: KClass<BreakItem> = BreakItem::class

    /**
     * The row's id comes from the enclosing section's sectionId, not from the break.
     */
    override fun createViewModel(item: BreakItem, sectionViewModel: SectionItem, actions: Map<ActionType, ActionModel>?): AgendaHeaderItem =
        AgendaHeaderItem(item.label, "", sectionViewModel.sectionId)
}
