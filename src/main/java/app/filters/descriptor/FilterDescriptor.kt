package app.filters.descriptor

import actions.ActionType

/**
 * What the schedule's filter offers: the action types whose states it can filter by, and its date
 * filters. F is the filter it builds.
 */
data class FilterDescriptor<F>(
    val actionTypes: Set<ActionType>,
    val nextDays: DateFilter,
    val startDate: DateFilter,
    val endDate: DateFilter
)

/**
 * A date criterion of the schedule's filter.
 */
enum class DateFilter {
    NextDays,
    StartTime,
    EndTime
}
