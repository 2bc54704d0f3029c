package app.domain

import app.registration.RegistrationStatus
import com.pritelor.core.model.MeetingId

/**
 * The user's registration for one session (or other meeting); a null status is not known.
 */
data class Registration(
    val meetingId: MeetingId,
    val status: RegistrationStatus? = null
)
