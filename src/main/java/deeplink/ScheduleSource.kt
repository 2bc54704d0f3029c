package deeplink

/**
 * Where a link opens the schedule: the page key ("schedule", "my_agenda") and the day
 * (yyyy-MM-dd), each null for the default.
 */
data class ScheduleSource(val page: String? = null, val day: String? = null)
