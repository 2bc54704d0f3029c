package app.schedule.handler

import actions.ActionModel
import analytics.AnalyticsTrackUseCase
import app.accessibility.AccessibilityStrings
import app.schedule.style.DayViewStyle
import schedule.config.ScheduleConfig

/**
 * The schedule's own actions: none; every row action goes to the product's action executor.
 */
open class DefaultScheduleActionHandler(
    protected val style: DayViewStyle,
    protected val strings: AccessibilityStrings,
    protected val config: ScheduleConfig,
    protected val analytics: AnalyticsTrackUseCase
) : ScheduleActionHandler {
    override fun handle(action: ActionModel): Boolean = false
}
