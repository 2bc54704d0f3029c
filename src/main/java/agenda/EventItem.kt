package agenda

import com.pritelor.core.model.MeetingId

/**
 * One piece of extra data for an item of the event: the value under a key, for the item with that
 * meeting id.
 */
data class EventItem(val meetingId: MeetingId, val key: String, val value: Any?)
