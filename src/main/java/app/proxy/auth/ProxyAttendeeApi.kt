package app.proxy.auth

import android.content.Context
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.proxy2.ProxyException
import app.proxy2.ProxyHttpErrorException
import app.ui.DialogLauncher
import app.util.AndroidUtils
import app.util.ApiSupport
import com.pritelor.core.model.AppInfo
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.proxy.ProxyHelper
import com.pritelor.proxy.ProxyHttpHandler
import com.pritelor.proxy.R
import com.google.android.material.textfield.TextInputLayout
import com.selbero.azimov.Controller
import com.selbero.azimov.services.ExternalAttendeeService
import app.services.ContextServicesComponent
import common.PreferenceEditor
import common.ResultCallback
import proxy.config.ProxyConfig
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

open class ProxyAttendeeApi(
        val authService: AuthService = ProxyAuthenticator(),
        val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob()),
        val proxyHelper: ProxyHelper = ProxyHelper(),
        val proxyHttpMessageHandler: ProxyHttpHandler = ProxyHttpHandler())
    : ExternalAttendeeService() {

    val settingsStore: PreferenceEditor

    private var loadingDialogRef: WeakReference<DialogFragment> = WeakReference(null)

    private val currentUser: AppInfo = Product.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo()

    /**
     * Stores jobs that are currently pending
     */
    private val pendingJobs = ArrayList<Job>()

    init {
        val settings: ContextServicesComponent = Product.getInstance().getComponent(ContextServicesComponent::class.java)
        settingsStore = settings.getPreferenceEditor(currentUser.pid
                ?: Controller.getContext().getString(R.string.pid))
    }

    /***
     * Callback from the result of the authentication operations
     * @param username The user identifier
     * @param password The password
     * @param callback The callback to forward the result
     * @param activity The activity from which the callback was executed
     * @param result The result of the operation
     */
    private fun onLoginResult(username: String?,
                              password: String,
                              callback: ResultCallback,
                              activity: FragmentActivity,
                              result: Boolean?) {

        // Store the results - to allow for auto-login if it has completed successfully
        if (result == true) {
            settingsStore.putString("external_username", username)
            settingsStore.putString("external_password", password)
        }

        AndroidUtils.runOnMainThread {
            dismissLoadingDialog(activity)
        }

        callback.onResult(result)
    }

    /***
     * Dismisses the loading dialog (if available)
     * @param activity The activity
     */
    private fun dismissLoadingDialog(activity: FragmentActivity) {
        val loadingDialog = loadingDialogRef.get()
        if (loadingDialog != null && loadingDialog.isAdded && !activity.isFinishing) {
            loadingDialog.dismissAllowingStateLoss()
        }
    }

    open fun onCleared() {
        // Intentionally does nothing
    }

    /***
     * Callback from the result of the external login workflow
     * @param resultCallback The result callback to execute
     * @param wasSuccess Records if the login was successful
     */
    private fun onExternalLoginResult(resultCallback: ResultCallback?, wasSuccess: Boolean?) {

        // If we were not successful - then remove the data from the settings
        if (wasSuccess == false) {
            settingsStore.remove("external_username")
            settingsStore.remove("external_password")
        }

        // Report the result
        resultCallback?.onResult(wasSuccess)
    }

    override fun submitLogin(activity: FragmentActivity,
                             attendeeAuthView: View,
                             tilUsername: TextInputLayout,
                             tilPassword: TextInputLayout,
                             onFinishListener: ResultCallback) {

        if (!ApiSupport.requireNetwork()) {
            return
        }

        // Work out the inputs
        val username = readTextFromLayout(attendeeAuthView, tilUsername.editText)
        val password: String = readText(tilPassword.editText)

        if (validateInputs(attendeeAuthView, tilUsername, tilPassword, username, password)) {
            // Show the loading dialog
            val loadingDialog = DialogLauncher.createMessageDialog(activity.getString(R.string.loading), 0)
            loadingDialog.show(activity.supportFragmentManager, null)
            loadingDialogRef = WeakReference<DialogFragment>(loadingDialog)

            // Perform the authentication operation
            authenticate(activity, username, password,
                    ResultCallback { result -> onLoginResult(username, password, onFinishListener, activity, result) })
        }
    }

    override fun performLogout() {
        super.performLogout()

        // Cancel all the items that are pending
        for (job in synchronized(pendingJobs) { pendingJobs.toList() }) {
            job.cancel(CancellationException("Logout was called."))
        }
    }

    override fun authenticateExternal(context: Context, username: String, password: String,
                                      onFinishListener: ExternalAttendeeService.ExternalLoginCallback) {
        coroutineScope.launch {

            // Use the authentication service here
            val loginResponse = try {
                authService.login(username, password)
            } catch (ex: ProxyException) {
                // We capture an internal proxy related issue
                proxyHelper.onMissingClusterGroup()
                AuthService.LoginResponse(false, "", "")
            } catch (ex: ProxyHttpErrorException) {
                // Report an HTTP error
                proxyHttpMessageHandler.handleHttpError(ex.requestUrl, ex.errorCode, ex.writeMethod, ex.fallbackErrorMessage)
                AuthService.LoginResponse(false, "", "")
            }

            // On the UI thread
            launch(Dispatchers.Main){
                // Execute the complete calls
                onFinishListener.onExternalLoginResult(loginResponse.success,
                        loginResponse.userId,
                        loginResponse.userToken)
            }
        }.also { job ->
            synchronized(pendingJobs) { pendingJobs.add(job) }
            job.invokeOnCompletion { synchronized(pendingJobs) { pendingJobs.remove(job) } }
        }
    }

    override fun getExternalServiceUrl(): String {
        return ProxyConfig().proxyHost ?: ""
    }

    override fun tryAutoLogin(resultCallback: ResultCallback?, doNotifyOnFailure: Boolean): Boolean {
        val username: String? = settingsStore.getString("external_username", "")
        val password: String? = settingsStore.getString("external_password", "")

        if (username?.isNotEmpty() == true && password?.isNotEmpty() == true) {
            authenticate(Controller.getContext(), username, password,
                    ResultCallback { wasSuccess ->  onExternalLoginResult(resultCallback, wasSuccess) })
        } else {
            // Notify if required
            if (doNotifyOnFailure) {
                resultCallback?.onResult(false)
            }

            // Indicate we were not successful
            return false
        }

        return true
    }
}
