package app.schedule

import agenda.EventSession
import com.pritelor.core.model.MeetingId

/**
 * A session that the recommendations service recommends.
 */
data class RecommendationItem(
    val meetingId: MeetingId,
    val title: String?,
    val imageUrl: String?,
    val subtitle: String?
) : EventSession, agenda.ScheduleEntry
