/*
 * Executes the interests action. It toggles the session's interest through the component's
 * reporter on the IO dispatcher, inside the component's use case, and reports the outcome through
 * onResult.
 */
package app.interestsactions

import actions.ActionExecutor
import actions.ActionModel
import android.app.Activity
import android.content.Context
import app.actions.ActionDefinition
import app.interests.InterestsComponent
import app.interestsmodel.InterestsAction
import app.util.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The interests action that the interests component installs in the action registry: a session
 * row's interest button marks the session, or unmarks it.
 */
open class InterestsProvider(
    val context: Context,
    private val component: InterestsComponent
) : ActionDefinition(InterestsKeys), ActionExecutor {

    override fun execute(activity: Activity, action: ActionModel, onResult: (ActionModel) -> Unit): Boolean {
        // Other action types are declined with false, and onResult is not called for them.
        if (action.type != InterestsKeys) {
            return false
        }
        component.useCase.launch {
            runCatching { withContext(Dispatchers.IO) { component.reporter.toggle(action.objectIdentifier) } }
                .onSuccess { onResult(InterestsAction(it)) }
                .onFailure {
                    LogUtil.logWarning("InterestsProvider", "execute: $it")
                    // On failure, onResult receives the original action unchanged.
                    onResult(action)
                }
        }
        // true is returned at once, before the toggle finishes; the result arrives later through
        // onResult.
        return true
    }
}
