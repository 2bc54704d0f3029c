/*
 * Detail card for registering to a session. createView builds a status text and button, draws the
 * initial state, then load syncs and fetches the registration on IO. A click goes through run,
 * which disables the button, runs the action on IO and redraws. Failures go to onFailure, which
 * shows conflict dialogs or toasts. The registration field is the state that show, toggle and the
 * dialogs share. onDestroy cancels and replaces the scope so the card can be rebuilt.
 */
package app.registration.view

import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.detail.BaseCardSection
import app.domain.Registration
import app.items.DetailsItem.Status
import app.items.FragmentRefProvider
import app.registration.MandatoryRegistrationException
import app.registration.RegistrationStatus
import app.registration.repository.RegistrationRepository
import app.util.LogUtil
import com.pritelor.registration.api.ResolveConflictRegistrationException
import com.salesforce.dreamforce.R
import com.selbero.azimov.model.DataObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toast.Analytics
import toast.ToastBuilder

/**
 * The registration section of a session's details: the user's registration state and a button
 * that registers or leaves. A registration that overlaps held sessions asks to drop them (or is
 * refused when the conflict lock is on).
 */
class RegistrationDetailsItem(
    private val details: RegistrationDetails,
    cursor: Cursor,
    detailsView: FragmentRefProvider,
    dataObject: DataObject,
) : BaseCardSection(cursor, detailsView, dataObject) {

    /**
     * A var so onDestroy can swap in a fresh scope after cancelling.
     */
    private var scope = MainScope()
    /**
     * Built on first use.
     */
    private val repository: RegistrationRepository by lazy { details.repository() }
    /**
     * Until load finishes, show works from this id-only registration.
     */
    private var registration = Registration(details.idOf(dataObject))
    private var statusView: TextView? = null
    private var button: Button? = null

    override fun createView(parent: ViewGroup): View =
        LinearLayout(parent.context).also { layout ->
            layout.orientation = LinearLayout.VERTICAL
            statusView = TextView(parent.context).also { it.id = R.id.registrationStatus; layout.addView(it) }
            button = Button(parent.context).also {
                it.id = R.id.registrationButton
                it.setOnClickListener { toggle() }
                layout.addView(it)
            }
            // show runs before load so the views have text immediately.
            show()
            load()
        }

    private fun load() {
        scope.launch {
            // The inner runCatching ignores a failed sync so the stored registration is still
            // read. If the read also fails, the current registration is kept.
            registration = runCatching { withContext(Dispatchers.IO) { runCatching { repository.sync() }; repository.get(registration.meetingId) } }
                .onFailure { LogUtil.logWarning(TAG, "load: $it") }
                .getOrDefault(registration)
            show()
            // Signals readiness after the first load, whether it succeeded or not.
            notifyReady()
        }
    }

    private fun toggle() {
        // Registered and WaitListed count as held, the same rule RegistrationController uses.
        val held = registration.status == RegistrationStatus.Registered || registration.status == RegistrationStatus.WaitListed
        // Registering passes null so run picks the waitlist or success text from the result.
        run(if (held) repository.settings.removeSuccessMessage else null) {
            if (held) repository.unregister(registration.meetingId) else repository.register(registration.meetingId)
        }
    }

    private fun run(successMessage: String?, action: suspend () -> Registration) {
        // Disabled while the request runs; show re-enables it according to the new status.
        button?.isEnabled = false
        statusView?.text = repository.settings.loadingMessage
        scope.launch {
            runCatching { withContext(Dispatchers.IO) { action() } }
                .onSuccess {
                    registration = it
                    // Example: register returns WaitListed, so the toast shows
                    // addWaitlistedMessage.
                    toast(successMessage ?: if (it.status == RegistrationStatus.WaitListed)
                        repository.settings.addWaitlistedMessage else repository.settings.addSuccessMessage)
                }
                .onFailure { onFailure(it) }
            // Runs after success and failure alike, restoring the status text and button.
            show()
        }
    }

    private fun onFailure(error: Throwable) {
        LogUtil.logWarning(TAG, "registration: $error")
        val activity = getActivity()
        val strings = repository.strings
        // Conflict dialogs need an activity. Without one, a conflict falls through to the last
        // branch and is toasted by its message, mapped through errorMessageMapping when a mapping
        // exists.
        when {
            error is ResolveConflictRegistrationException && activity != null -> {
                // With the lock on, the dialog only informs and offers no action.
                if (repository.settings.isLocalRegistrationConflictLock) {
                    AlertDialog.Builder(activity)
                        .setTitle(strings.getConflictLockAlertTitle())
                        .setMessage(strings.getConflictLockAlertMessage())
                        .setPositiveButton(strings.getConflictLockAlertConfirmButton(), null)
                        .show()
                } else {
                    AlertDialog.Builder(activity)
                        .setTitle(strings.getDropswapConfirmationTitle())
                        .setMessage(strings.getDropswapConfirmationMessage())
                        .setPositiveButton(strings.getDropswapConfirmButton()) { _, _ ->
                            run(repository.settings.dropSwapSuccessMessage) {
                                // Reads registration.meetingId at click time; the conflicting ids
                                // come from the caught exception.
                                repository.dropSwap(error.conflictingRegistrations, registration.meetingId)
                            }
                        }
                        .setNegativeButton(strings.getDropswapCancelButton(), null)
                        .show()
                }
            }
            // Uses mandatoryMessage only when the exception has no message.
            error is MandatoryRegistrationException -> toast(error.message ?: repository.settings.mandatoryMessage)
            else -> toast(error.message?.let { repository.settings.errorMessageMapping[it] ?: it }
                ?: repository.settings.failureMessage)
        }
    }

    private fun toast(message: String) {
        Analytics.builder().setMessage(message).setDuration(ToastBuilder.ToastDuration.LONG).show()
    }

    private fun show() {
        val settings = repository.settings
        val status = registration.status
        statusView?.text = when (status) {
            RegistrationStatus.Registered -> settings.addSuccessMessage
            RegistrationStatus.WaitListed -> settings.waitListedMessage
            RegistrationStatus.Mandatory -> settings.mandatoryMessage
            RegistrationStatus.Invited -> settings.invitedMessage
            else -> title ?: ""
        }
        button?.apply {
            text = when (status) {
                RegistrationStatus.Registered, RegistrationStatus.WaitListed -> settings.unregisterLabel
                RegistrationStatus.Mandatory -> settings.mandatoryLabel
                else -> settings.registerLabel
            }
            // The button stays disabled for a null status, Mandatory or CannotRegister.
            isEnabled = status != null && status != RegistrationStatus.Mandatory && status != RegistrationStatus.CannotRegister
        }
        // rootView is hidden whenever getStatus says HIDDEN, for example after a load returns
        // CannotRegister.
        rootView?.visibility = if (getStatus() == Status.VISIBLE) View.VISIBLE else View.GONE
    }

    /**
     * The card is visible only for event-type objects whose status is not CannotRegister.
     */
    override fun getStatus(): Status = if (model.isType("event") && registration.status != RegistrationStatus.CannotRegister)
        Status.VISIBLE else Status.HIDDEN

    override fun onDestroy() {
        // Cancels pending loads and clicks; the new scope lets a later createView launch work
        // again.
        scope.cancel()
        scope = MainScope()
        // Drops the view references so late callbacks no longer touch destroyed views.
        statusView = null
        button = null
        super.onDestroy()
    }

    private companion object {
        const val TAG = "RegistrationDetailsItem"
    }
}
