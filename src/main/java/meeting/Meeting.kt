package meeting

import java.time.ZonedDateTime

/**
 * A meeting of the signed-in user, as synced from the meetings service and kept in the user
 * database; originalId is the service's id.
 */
data class Meeting(
    val name: String,
    val startTime: ZonedDateTime,
    val endTime: ZonedDateTime,
    val originalId: String,
    val location: String?,
    val color: String? = null,
    val topRightImage: String? = null,
    val description: String? = null,
    val extras: List<DataExtension>? = null,
    val summary: String? = null
)
