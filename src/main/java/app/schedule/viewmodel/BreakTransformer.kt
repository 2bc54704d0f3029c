package app.schedule.viewmodel

import actions.ActionModel
import actions.ActionType
import app.schedule.RecommendationItem
import listitems.AgendaHeaderItem
import listitems.SectionItem
import kotlin.reflect.KClass

/**
 * The row of a recommended item that a page lists: its title and subtitle.
 */
open class BreakTransformer : SessionManager<RecommendationItem, AgendaHeaderItem> {
    override val type: KClass<RecommendationItem> = RecommendationItem::class

    override fun createViewModel(item: RecommendationItem, sectionViewModel: SectionItem, actions: Map<ActionType, ActionModel>?): AgendaHeaderItem =
        AgendaHeaderItem(item.title.orEmpty(), item.subtitle.orEmpty(), item.meetingId)
}
