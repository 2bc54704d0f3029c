package app.meeting.view

import app.schedule.viewmodel.SessionManager
import meetingitem.MeetingItemViewModel
import actions.ActionType
import actions.ActionModel
import listitems.SectionItem
import schedule.ScheduleMeetingItem

/**
 * Schedule item mapper. This mapper transforms [ScheduleMeetingItem] items to ui models of type [MeetingItemViewModel].
 */
open class MeetingItemMapper : SessionManager<ScheduleMeetingItem, MeetingItemViewModel> {

    /**
     * Model type which this mapper supports.
     */
    override val type = ScheduleMeetingItem::class

    /**
     * Field names differ: name becomes title and location becomes venue; a null or empty location
     * later hides the venue row.
     */
    override fun createViewModel(item: ScheduleMeetingItem, sectionViewModel: SectionItem, actions: Map<ActionType, ActionModel>?): MeetingItemViewModel {
        return MeetingItemViewModel(
            id = item.id,
            title = item.name,
            start = item.timeStart,
            stop = item.timeStop,
            venue = item.location,
            sectionViewModel = sectionViewModel,
            actions = emptyMap() // The passed actions are not used
        )
    }
}
