package app.schedule.di

/**
 * The defaults of the schedule settings that DefaultScheduleConfig reads.
 */
object ScheduleDefaults {
    /** The pages of the schedule, in order. */
    const val PAGES = "[\"schedule\", \"my_agenda\"]"

    /** The action bar layout of a session row: no primary action, the favorite as secondary. */
    const val ACTION_BAR_LAYOUT = "{\"primary\": [], \"secondary\": [\"favorite\"]}"
}
