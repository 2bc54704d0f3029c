package app.interestsdata

import com.pritelor.core.model.MeetingId

/**
 * The user's interest in one session.
 */
data class Interest(val id: MeetingId, val status: LogoutStatus)
