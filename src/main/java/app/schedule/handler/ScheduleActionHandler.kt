package app.schedule.handler

import actions.ActionModel

/**
 * Handles the actions of the schedule's rows that the schedule itself carries out; the others go
 * to the product's action executor.
 */
interface ScheduleActionHandler {
    /** True when the action was carried out here. */
    fun handle(action: ActionModel): Boolean
}
