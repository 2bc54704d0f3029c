package app.schedule.di

import com.salesforce.dreamforce.R

/**
 * The view states of the day selector beyond the platform's.
 */
object ScheduleStates {
    /** A day that holds a highlighted item (today). */
    @JvmField
    val highlightedState: Int = R.attr.state_highlighted
}
