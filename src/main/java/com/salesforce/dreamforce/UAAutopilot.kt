/*
 * Configures the Urban Airship push SDK at startup. It builds the config options from app string
 * resources, attaches the app's push and notification listeners, and swaps in custom handlers for
 * the message-center and deep-link actions. The SDK calls createAirshipConfigOptions before
 * onAirshipReady, so the two lateinit listener fields are assigned in the first callback and used
 * in the second. The message-center handler relaunches the app on a rich push route. The deep-link
 * handler opens the link and, for the app's messages route, also syncs direct messages.
 */
package com.salesforce.dreamforce

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import com.pritelor.core.model.Product
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.actions.ActionArguments
import com.urbanairship.actions.ActionResult
import com.urbanairship.actions.DeepLinkAction
import com.urbanairship.messagecenter.actions.MessageCenterAction
import com.urbanairship.push.NotificationListener
import com.urbanairship.push.PushListener
import com.urbanairship.push.PushMessage
import com.urbanairship.util.UriUtils
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.services.AttendeeMessagingApi
import app.util.AndroidUtils
import app.util.NotificationHelper
import app.extensions.getScreenComponent
import termsofservice.TermsOfServiceProvider
import app.push.PushNotificationListener
import app.push.PushReceiver
import app.events2.Nav

class UAAutopilot : Autopilot() {

    private lateinit var pushListener: PushListener
    private lateinit var airshipNotificationListener: NotificationListener

    override fun onAirshipReady(airship: UAirship) {

        // A null anywhere in the chain (no product, no terms-of-service component or no use case)
        // counts as not required, because only an exact true passes the comparison.
        val acceptanceRequired = Product.getInstance()
                ?.getScreenComponent(TermsOfServiceProvider::class)
                ?.createUseCase()
                ?.isAcceptanceRequired == true
        if (acceptanceRequired) {
            airship.z().j(0)
        }

        // Both listeners come from createAirshipConfigOptions, and reading them here throws if
        // that method has not run first.
        airship.A().l(pushListener)
        airship.A().N(airshipNotificationListener)

        // Replace the default message center action with one that opens the in-app rich push screen
        airship.e().a("open_mc_action")?.g(OpenMessageCenterAction())

        // The safe call skips the replacement when no action is registered under that name.
        airship.e().a("deep_link_action")?.g(DeepLinkHandlerAction())
    }

    @SuppressLint("LogNotTimber")
    override fun createAirshipConfigOptions(context: android.content.Context): AirshipConfigOptions {

        pushListener = PushReceiver(context)
        airshipNotificationListener = PushNotificationListener(context)

        // If building the options throws IllegalArgumentException, a warning is logged and a
        // fallback config is returned instead, so startup continues. That fallback uses
        // placeholder values, and the two options set to true above are false there.
        val config = try {
            AirshipConfigOptions.Builder()
                    .p0(context.getString(R.string.AUTH_push_notification_app_key))
                    .q0(context.getString(R.string.AUTH_push_notification_app_secret))
                    .P(arrayOf("FCM"))
                    .j0(true)
                    .Q(true)
                    .h0(255)
                    .m0(NotificationHelper.DEFAULT_CHANNEL_ID)
                    .n0(R.drawable.notification_icon)
                    .o0(R.drawable.app_icon)
                    .y0(arrayOf(context.getString(R.string.push_notification_url_list)))
                    .M()
        } catch (e: IllegalArgumentException) {
            Log.w("Urban Airship Autopilot", "Config Error: ${e.message}")
            AirshipConfigOptions.Builder()
                    .d0("--------------------------------")
                    .e0("--------------------------------")
                    .j0(false)
                    .Q(false)
                    .M()
        }

        return config
    }

    private class OpenMessageCenterAction : MessageCenterAction() {

        public override fun perform(arguments: ActionArguments): ActionResult {

            // The push is read from the action's metadata bundle under the SDK's push message key.
            // When it is absent, messageId is null and the general rich push screen opens.
            val push = arguments.a().getParcelable<PushMessage>("com.urbanairship.PUSH_MESSAGE")
            val messageId = push?.z()

            // The activity start is posted to the main thread, and an empty result returns at once
            // without waiting for it.
            AndroidUtils.runOnMainThread {
                startRichPushActivity(messageId)
            }

            return ActionResult.newEmptyResult()
        }

        private fun startRichPushActivity(messageId: String?) {
            val context = Controller.getAppContext()
            val launchIntent = Intent(context, Loader.getLaunchActivityClass())
            // NEW_TASK is needed because the start uses the application context rather than an
            // activity.
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // For example, a push whose id has text opens "/richpushmessage" with that id as the
            // serial, while a null id opens "/richpush".
            val nav = if (AndroidUtils.hasText(messageId)) {
                Nav("/richpushmessage").apply { setSerial(messageId) }
            } else {
                Nav("/richpush")
            }

            launchIntent.putExtra("navigation", nav.toUri())

            context.startActivity(launchIntent)
        }
    }

    private class DeepLinkHandlerAction : DeepLinkAction() {
        @SuppressLint("RestrictedApi")
        override fun perform(arguments: ActionArguments): ActionResult {
            val context = Controller.getAppContext()
            val uri = UriUtils.parse(arguments.value.c())
            // An unparseable value opens nothing, yet the result still echoes the input value.
            uri?.let {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                // Direct messages are synced only when the link uses the app's own URL scheme and
                // Nav reports "/messages". The view intent is started first in every case.
                if (context.getString(R.string.app_url_scheme) == uri.scheme
                        && "/messages" == Nav(it).scheme) {
                    AttendeeMessagingApi.getInstance().syncDirectMessages(context)
                }
            }
            return ActionResult.newResult(arguments.value)
        }
    }

    companion object
}
