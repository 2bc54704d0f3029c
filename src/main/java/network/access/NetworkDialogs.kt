/*
 * Turns a NetworkAccess.Result into either a blocking AlertDialog or a snackbar-style prompt, each
 * offering to go ahead under looser conditions. For a failure, the accept action hands the caller
 * a copy of the original Request with its type switched to CELLULAR or with restrictions added to
 * permitted, which the caller can retry with; a Success skips the UI and passes the request
 * straight through. Labels come from AccessLabels, and the settings action starts a settings
 * screen for result on the hosting activity.
 */
package network.access

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.config.SemanticsStrings
import app.res.R
import toast.Analytics
import toast.ToastBuilder

/**
 * Handles instantiating the correct type of hand-holding UIs,
 * such as dialogs or snackbars depending on the [NetworkAccess.Result]
 * observed.
 */
class NetworkDialogs @JvmOverloads constructor(private val activity: Activity, private val semantics: AccessLabels = AccessLabels(activity)) {

    /**
     * Open so that labels can be replaced by a subclass passed to the constructor; each string is
     * read from resources when the instance is built.
     */
    open class AccessLabels(private val context: Context) {
        open val allowCellularLabel: String = context.getString(R.string.network_access_allow_cellular)

        open val allowMeteredLabel: String = context.getString(R.string.network_access_allow_metered)

        open val allowRoamingLabel: String = context.getString(R.string.network_access_allow_roaming)
        open val cancelLabel: String = context.getString(R.string.cancel)
        open val downloadLabel: String = context.getString(R.string.download)

        open val settingsLabel: String = context.getString(R.string.settings)

        val noNetworkMessage: String = context.getString(R.string.network_access_no_network)

        val noCellularMessage: String = context.getString(R.string.network_access_no_cellular)

    }


    /**
     * Generates a callback for linking people to the settings
     * to change their network configuration on their device.
     */
    private fun createOpenSettingsAction(activity: Activity) = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 and newer open the internet connectivity panel, older versions the Wi-Fi
            // settings screen; both use OPEN_SETTINGS_REQUEST_CODE so the activity can tell this
            // result apart in onActivityResult.
            activity.startActivityForResult(Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY), OPEN_SETTINGS_REQUEST_CODE)
        } else {
            activity.startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), OPEN_SETTINGS_REQUEST_CODE)
        }
    }

    /**
     * Handles showing the correct type of dialog to communicates to users an
     * update about their [result].
     */
    fun showDialog(
        result: NetworkAccess.Result,
        continuation: (NetworkAccess.Request) -> Unit,
        cancellation: () -> Unit
    ) {
        // Only builds the lambda; settings open when a neutral button is tapped.
        val openSettings = createOpenSettingsAction(activity)

        val dlg = AlertDialog.Builder(activity).apply {
            setTitle(SemanticsStrings.dialogNetworkDownloadTitle())

            if (result is NetworkAccess.Result.Failure.NoWifi) {
                setMessage(semantics.allowCellularLabel)

                // Accepting retries over cellular: a request of type WIFI comes back with the same
                // permitted set and type CELLULAR.
                setPositiveButton(semantics.downloadLabel) { _, _ ->
                    continuation(result.request.copy(type = NetworkAccess.NetworkType.CELLULAR))
                }

                setNeutralButton(semantics.settingsLabel) { _, _ ->
                    openSettings()
                }

                // Cancel calls cancellation, so the caller learns the request was dropped instead
                // of waiting for a continuation.
                setNegativeButton(semantics.cancelLabel) { _, _ ->
                    cancellation()
                }
            } else if (result is NetworkAccess.Result.Failure.IsRoaming) {
                setMessage(semantics.allowRoamingLabel)
                // Adds Roaming to the permitted set, e.g. {Metered} becomes {Metered, Roaming}; if
                // Roaming is already present the set is unchanged.
                setPositiveButton(R.string.download) { _, _ ->
                    continuation(
                        result.request.copy(permitted = result.request.permitted + NetworkAccess.Restriction.Roaming)
                    )
                }
                setNeutralButton(R.string.settings) { _, _ ->
                    openSettings()
                }

                setNegativeButton(R.string.cancel) { _, _ -> cancellation() }


            } else if (result is NetworkAccess.Result.Failure.IsMetered) {
                setMessage(semantics.allowMeteredLabel)
                setPositiveButton(semantics.downloadLabel) { _ , _ ->
                    continuation(
                        result.request.copy(permitted = result.request.permitted + NetworkAccess.Restriction.Metered)
                    )
                }
                setNeutralButton(semantics.settingsLabel) { _, _ ->
                    openSettings()
                }

                setNegativeButton(semantics.cancelLabel) { _, _ -> cancellation() }
            } else if (result is NetworkAccess.Result.Success) {
                // Success needs no prompt. Because apply is inline, this return leaves showDialog
                // itself, so the builder is dropped and show() below is never reached.
                continuation(result.request)
                return
            }
        }
        // Reached only for the three Failure cases.
        dlg.show()
    }

    /**
     * Shows an actionable snackbar as a lighter-weight, less intrusive fashion for
     * getting close to the same value as showing a blocking dialog.
     */
    fun showSnackbar(view: View, result: NetworkAccess.Result, callback: (NetworkAccess.Request) -> Unit) {
        val intent = createOpenSettingsAction(activity)
        // Same branching as showDialog, but with a single action and no settings or cancel button,
        // so dismissing it calls no callback.
        val sb = Analytics.forView(view).apply {
            setDuration(ToastBuilder.ToastDuration.INDEFINITE)


            if (result is NetworkAccess.Result.Failure.NoWifi) {
                setMessage(semantics.allowCellularLabel)

                setAction(semantics.downloadLabel) {
                    callback(result.request.copy(type = NetworkAccess.NetworkType.CELLULAR))
                }
            } else if (result is NetworkAccess.Result.Failure.IsRoaming) {
                setMessage(semantics.allowRoamingLabel)
                // Unlike the dialog, accepting here adds both Roaming and Metered, e.g. {} becomes
                // {Roaming, Metered}, so one tap covers both conditions.
                setAction(semantics.downloadLabel) {
                    callback(
                        result.request.copy(
                            permitted = result.request.permitted +
                                NetworkAccess.Restriction.Roaming +
                                NetworkAccess.Restriction.Metered
                        )
                    )
                }
            } else if (result is NetworkAccess.Result.Failure.IsMetered) {
                setMessage(semantics.allowMeteredLabel)
                setAction(semantics.downloadLabel) {
                    callback(
                        result.request.copy(
                            permitted = result.request.permitted + NetworkAccess.Restriction.Metered
                        )
                    )
                }
            } else if (result is NetworkAccess.Result.Success) {
                callback(result.request)
                // This return exits showSnackbar from inside the inline apply, so sb.show() is
                // skipped and no snackbar appears for Success.
                return
            }
        }
        sb.show()
    }

    companion object {
        private const val OPEN_SETTINGS_REQUEST_CODE = 3771
    }
}
