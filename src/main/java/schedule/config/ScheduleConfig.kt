/*
 * Declares the schedule settings read for page selection, time zone handling and the schedule's
 * visibility flags.
 */
package schedule.config

import java.time.ZoneId

interface ScheduleConfig {
    val timeZone: ZoneId
    val pagesJson: String
    val actionBarLayout: String
    val isAgendaGapsVisible: Boolean
    val isAgendaForceLogin: Boolean
    val isHideFilters: Boolean
    val defaultTimeZoneId: String
    val isHybridTimeZoneActive: Boolean
}
