package app.schedule.di

import com.salesforce.dreamforce.R

/**
 * The defaults of the day view style that the theme may override.
 */
object DayViewDefaults {
    /** Angle of the section header gradient, in degrees. */
    const val gradientAngle: Int = 0

    /** Integer resource of the session title's text style. */
    @JvmField
    val daySelectorIndicatorColor: Int = R.integer.schedule_day_selector_indicator_style

    /** Integer resource of the session time's and subtitle's text style. */
    @JvmField
    val weekHeaderColor: Int = R.integer.schedule_week_header_style
}
