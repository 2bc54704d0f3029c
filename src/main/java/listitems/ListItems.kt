package listitems

import actions.ActionModel
import actions.ActionType
import agenda.PageType
import com.pritelor.core.model.MeetingId
import java.time.ZonedDateTime

/**
 * A row of a schedule page, known by its id.
 */
interface ListItem {
    val id: Any
}

/**
 * The header row of a group of a page.
 */
interface SectionItem : ListItem {
    val sectionId: Any
    val date: ZonedDateTime?
}

/**
 * The header of the sessions that start at one time.
 */
data class SessionItem(val startTime: ZonedDateTime) : SectionItem {
    override val id: Any
        get() = "section:$startTime"
    override val sectionId: Any
        get() = id
    override val date: ZonedDateTime?
        get() = startTime
}

/**
 * The header of a group with no time.
 */
object TimeSlotItem : SectionItem {
    override val id: Any
        get() = "section:untimed"
    override val sectionId: Any
        get() = id
    override val date: ZonedDateTime?
        get() = null
}

/**
 * A row with a title and a subtitle (an empty agenda's message).
 */
interface HeaderItem : ListItem {
    val title: String
    val subtitle: String
}

/**
 * The row an agenda group shows when it has no sessions.
 */
data class AgendaHeaderItem(
    override val title: String,
    override val subtitle: String,
    val sectionId: Any
) : HeaderItem {
    override val id: Any
        get() = "header:$sectionId"
}

/**
 * A row of an item (a session...).
 */
interface ItemViewModel : ListItem

/**
 * The row of a session.
 */
data class SessionViewModel(
    val meetingId: MeetingId,
    val title: String?,
    val timeStart: ZonedDateTime,
    val timeStop: ZonedDateTime,
    val isTba: Boolean,
    val venue: String?,
    val actions: Map<ActionType, ActionModel>,
    val sectionViewModel: SectionItem,
    val extraData: Map<String, Any?>?,
    val status: String?,
    val track: String?,
    val pictureUrl: String?,
    val subtitle: String? = null,
    val timeDisplay: String? = null
) : ItemViewModel {
    override val id: Any
        get() = meetingId

    /** The serial the row's details open with. */
    val serialInfo: SerialInfo
        get() = SerialInfo(meetingId.id)

    data class SerialInfo(val serial: String)
}

/**
 * A day of the day selector.
 */
interface ScheduleDay {
    val date: ZonedDateTime
    val label: String

    /** The day's own id (its date), where it is no list row. */
    val id: Any
        get() = date.toLocalDate()
}

data class EventDayItem(override val date: ZonedDateTime, override val label: String) : ScheduleDay, ListItem {
    override val id: Any
        get() = "day:$date"
}

/**
 * A page of the schedule, ready to show: its rows by id in order, the row of each id and the id
 * of each row.
 */
data class ScheduleItem(
    val name: String,
    val items: Map<Any, ListItem>,
    val positions: Map<Any, Int>,
    val indexes: Map<Int, Any>,
    val pageType: PageType,
    val key: String,
    val order: Int
) {
    /** The filter that the page's menu offers (the schedule page's session filter). */
    fun getTag(): String? = if (pageType == PageType.Kind.SCHEDULE) "SessionFilters" else null
}
