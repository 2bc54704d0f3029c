package actionui

import actions.ActionExecutor
import actions.ActionModel
import android.app.Activity

/**
 * Hands a row's tapped action to the executor.
 */
object ActionViewBinder {
    /** True when the executor runs the action; onResult then gets its model afterwards. */
    @JvmStatic
    fun handleAction(executor: ActionExecutor, activity: Activity, action: ActionModel, onResult: (ActionModel) -> Unit): Boolean =
        executor.execute(activity, action, onResult)
}
