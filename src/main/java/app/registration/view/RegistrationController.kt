/*
 * Claims only REGISTRATION actions, then launches a coroutine on the main thread. The repository
 * work runs on IO: it leaves the session when the current status is Registered or WaitListed and
 * registers otherwise. The resulting message, whether success, waitlist or error text, is toasted
 * on the main thread before onResult is called.
 */
package app.registration.view

import actions.ActionExecutor
import actions.ActionModel
import ads.AdvertisingBannerObject
import android.app.Activity
import android.content.Context
import app.actions.ActionDefinition
import app.domain.Registration
import app.registration.RegistrationStatus
import app.registration.module.RegistrationFeature
import app.util.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toast.Analytics
import toast.ToastBuilder

/**
 * The registration action of the schedule's rows: registers to the row's session, or leaves it
 * when the user holds it; the outcome is told in a toast.
 */
open class RegistrationController(
    val context: Context,
    private val feature: RegistrationFeature,
) : ActionDefinition(AdvertisingBannerObject.REGISTRATION), ActionExecutor {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later actions still run.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun execute(activity: Activity, action: ActionModel, onResult: (ActionModel) -> Unit): Boolean {
        // Returning false lets other executors take the action.
        if (action.type != AdvertisingBannerObject.REGISTRATION) {
            return false
        }
        // A fresh repository is created for each action.
        val repository = feature.createRepository()
        scope.launch {
            // Every failure is caught here, including conflict and mandatory refusals from
            // register; all of them end up as toast text.
            val message = runCatching {
                withContext(Dispatchers.IO) {
                    val current = repository.get(action.objectIdentifier)
                    if (current.status == RegistrationStatus.Registered || current.status == RegistrationStatus.WaitListed) {
                        repository.unregister(action.objectIdentifier)
                        repository.settings.removeSuccessMessage
                    } else {
                        messageOf(repository.register(action.objectIdentifier), repository.settings)
                    }
                }
            }.getOrElse {
                LogUtil.logWarning("RegistrationController", "execute: $it")
                // The error's own message is shown; failureMessage is used only when it has none.
                it.message ?: repository.settings.failureMessage
            }
            Analytics.builder().setMessage(message).setDuration(ToastBuilder.ToastDuration.LONG).show()
            // onResult runs after the toast on both success and failure.
            onResult(action)
        }
        // Returns true at once, before the outcome is known.
        return true
    }

    /**
     * A waitlisted result gets the waitlist text; any other status gets the plain success text.
     */
    private fun messageOf(registration: Registration, settings: app.semantics.RegistrationSemantics) =
        if (registration.status == RegistrationStatus.WaitListed) settings.addWaitlistedMessage else settings.addSuccessMessage
}
