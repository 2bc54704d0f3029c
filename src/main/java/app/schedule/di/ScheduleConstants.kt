package app.schedule.di

/**
 * Fallback values of the schedule's settings.
 */
object ScheduleConstants {
    /** The session status map (JSON, status category code -> how it shows): none by default. */
    const val defaultStatus = "{}"
}
