package meetingitem

import actions.ActionModel
import actions.ActionType
import com.pritelor.core.model.MeetingId
import listitems.ItemViewModel
import listitems.SectionItem
import java.time.ZonedDateTime

/**
 * A meeting row of the schedule list: its title, time range and venue, in its section.
 */
data class MeetingItemViewModel(
    override val id: MeetingId,
    val title: String,
    val start: ZonedDateTime,
    val stop: ZonedDateTime,
    val venue: String?,
    val sectionViewModel: SectionItem,
    val actions: Map<ActionType, ActionModel>
) : ItemViewModel
