package actions

import android.app.Activity

/**
 * Runs the action of a row (toggle a favorite, set a reminder...). Returns false when it does not
 * run that action; onResult gets the action's model afterwards.
 */
fun interface ActionExecutor {
    fun execute(activity: Activity, action: ActionModel, onResult: (ActionModel) -> Unit): Boolean
}
