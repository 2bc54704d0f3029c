package personaltime

import java.util.Date

/**
 * Time the user has blocked out in the schedule, shown among the meetings.
 */
data class PersonalTime(
    val id: String,
    val name: String?,
    val startTime: Date?,
    val endTime: Date?,
    val location: String?,
    val description: String?
)
