package app.filters.session

import sessions.ScheduleSession

/**
 * The schedule's filter: the tracks to keep (none: all) and the minutes of the day that a session
 * must start in (null: any).
 */
data class SessionFilter(
    val tracks: Set<String> = emptySet(),
    val minutes: IntRange? = null
) {
    val isApplied: Boolean
        get() = tracks.isNotEmpty() || (minutes != null && minutes != 0..MINUTES_IN_DAY)

    fun matches(session: ScheduleSession): Boolean {
        if (tracks.isNotEmpty() && session.track !in tracks) {
            return false
        }
        val range = minutes ?: return true
        val minute = session.startTime.hour * 60 + session.startTime.minute
        return minute in range
    }

    companion object {
        const val MINUTES_IN_DAY = 1440
    }
}
