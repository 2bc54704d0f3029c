package com.pritelor.core.model

/**
 * Identifies one item of the event (a session, meeting, venue...) by its type and its id.
 */
data class MeetingId(val type: EventType, val id: String)
