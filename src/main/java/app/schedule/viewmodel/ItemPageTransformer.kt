/*
 * Maps a ScheduleSession to a SessionViewModel; PageViewModelMapper registers it keyed by
 * type.java and looks items up by their exact class.
 */
package app.schedule.viewmodel

import actions.ActionModel
import actions.ActionType
import kotlin.reflect.KClass
import listitems.ItemViewModel
import listitems.SectionItem
import listitems.SessionViewModel
import sessions.ScheduleSession

/**
 * View transformer for [ScheduleSession] items.
 */
open class ItemPageTransformer : SessionManager<ScheduleSession, ItemViewModel> {
    override val type: KClass<ScheduleSession> = ScheduleSession::class

    override fun createViewModel(item: ScheduleSession, sectionViewModel: SectionItem, actions: Map<ActionType, ActionModel>?): ItemViewModel {
        // Null actions or attributes become empty maps, and the fifth argument is always false.
        return SessionViewModel(
            item.id, item.name, item.startTime,
            item.endTime, false, item.room,
            actions ?: emptyMap(), sectionViewModel, item.attributes ?: emptyMap(),
            item.status, item.track, item.imageUrl,
        )
    }
}
