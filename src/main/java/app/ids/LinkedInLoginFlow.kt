/*
 * Runs LinkedIn import actions behind a login gate. runWithLogin runs the given block at once when
 * the session manager reports logged in; otherwise it opens the login dialog and runs the block
 * only after a successful login, if the activity still exists. importPhoto and importProfile load
 * data on the io scheduler and pass the results to AttendeeService, keeping their subscriptions in
 * one CompositeDisposable that logout clears. At construction the instance registers on the event
 * bus, so it hears about shown dialogs and attendee logouts.
 */
package app.ids

import toast.Analytics
import android.app.Activity
import androidx.fragment.app.DialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.linkedin.AttendeeExtensionsLoader
import app.linkedin.AttendeeExtensionsSource
import app.util.AndroidUtils
import bus.EventBus
import com.selbero.azimov.services.AttendeeService
import common.ResultCallback
import events.ShowDialogEvent
import java.lang.ref.WeakReference
import linkedin.login.LinkedInLoginManager
import linkedin.login.LoginResult
import com.squareup.otto.Subscribe

open class LinkedInLoginFlow(private val component: LinkedInComponent, private val importPhotoUseCase: AttendeeExtensionsLoader = component.createPhotoImporter(), private val importProfileUseCase: AttendeeExtensionsSource = component.createProfileImporter(), private val loginManager: SessionManager = component.getLoginManager()) {


    init {
        // Registration runs on the main thread, and onAttachDialog and onAttendeeLogout get events
        // only after it has run.
        AndroidUtils.runOnMainThread(Runnable {
            EventBus.register(this@LinkedInLoginFlow)
        })
    }

    /**
     * Holds the last dialog announced by ShowDialogEvent weakly, so a dismissed dialog can still
     * be collected; it starts empty.
     */
    protected var activityRef = WeakReference<DialogFragment>(null)

    /**
     * Collects import subscriptions so that logout can dispose all of them in one call.
     */
    protected val disposables = CompositeDisposable()


    /**
     * The callback gets null on cancel but false on load failure or error, so callers can tell a
     * cancel from a failure.
     */
    protected fun runWithLogin(activity: Activity, onFinishListener: ResultCallback, block: (Activity, ResultCallback) -> Unit) {

        if (loginManager.isLoggedIn()) {

            block(activity, onFinishListener)

        } else {

            // Only a weak reference to the activity is kept across the login, so the activity can
            // be freed while the dialog is open; this local shadows the dialog field.
            val activityRef = WeakReference(activity)

            val dialogActivity = LinkedInLoginManager(component)
            // A new login manager is built for each login attempt, using this flow's component.
            dialogActivity.login(activity) { result ->
                when (result) {
                    is LoginResult.Cancelled -> onFinishListener.onResult(null)
                    is LoginResult.LoadFailed -> onFinishListener.onResult(false)
                    is LoginResult.Error -> {
                        val errorMessage = result.message
                        // The error is shown only when its message is non-blank; the listener gets
                        // false either way.
                        if (errorMessage != null && !errorMessage.isBlank()) {
                            Analytics.builder().setMessage(errorMessage).show()
                        }
                        onFinishListener.onResult(false)
                    }
                    is LoginResult.Success -> {
                        // If the activity was collected during login, the block is skipped and
                        // false is reported.
                        val currentActivity = activityRef.get()
                        if (currentActivity != null) {
                            block(currentActivity, onFinishListener)
                        } else {
                            onFinishListener.onResult(false)
                        }
                    }

                }


            }
        }
    }

    open fun importPhoto(attendeeApi: AttendeeService, activity: Activity, onFinishListener: ResultCallback) {
        runWithLogin(activity, onFinishListener) { _, finishListener ->
            disposables.add(importPhotoUseCase.loadAttendeeExtensions().subscribeOn(Schedulers.io()).subscribeBy({
                finishListener.onResult(false)
            }) { extensions ->
                attendeeApi.updateProfile(extensions, null, finishListener)
            })
        }

        // Dismisses the last attached dialog, if it is still held, on the main thread.
        AndroidUtils.runOnMainThread(Runnable { activityRef.get()?.dismissAllowingStateLoss() })
    }

    open fun importProfile(attendeeApi: AttendeeService, activity: Activity, onFinishListener: ResultCallback) {
        runWithLogin(activity, onFinishListener) { callingActivity, finishListener ->
            val detailsFilter = attendeeApi.createAttendeeFilter(callingActivity, finishListener)
            disposables.add(importProfileUseCase.load().subscribeOn(Schedulers.io()).subscribeBy({
                detailsFilter.onError(null)
            }) { details -> detailsFilter.onParams(details) })
        }

        AndroidUtils.runOnMainThread(Runnable { activityRef.get()?.dismissAllowingStateLoss() })
    }

    open fun logout() {

        // Pending imports are disposed before the session manager signs out, so no import calls
        // back after logout.
        disposables.clear()
        loginManager.logout()

        activityRef.clear()

    }

    @Subscribe
    fun onAttachDialog(wrapper: ShowDialogEvent) {
        activityRef = WeakReference(wrapper.dialog)
    }

    @Subscribe
    fun onAttendeeLogout(logout: AttendeeService.LogoutOptions) {

        this.logout()

    }

}
