package app.state

import actions.ActionModel

/**
 * What a schedule state asks the screen to do beside showing its data: nothing, or run an action.
 */
sealed class ScheduleStateKind {
    object Idle : ScheduleStateKind()

    data class ActionState(private val actionModel: ActionModel) : ScheduleStateKind() {
        fun getActionModel(): ActionModel = actionModel
    }
}
