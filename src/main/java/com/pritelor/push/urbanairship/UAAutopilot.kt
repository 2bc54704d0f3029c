/*
 * Sets up the Urban Airship SDK at app start. createAirshipConfigOptions builds the SDK options
 * and creates the push and notification listeners. onAirshipReady then registers those listeners,
 * may switch off privacy-managed features, and replaces two default actions in the action
 * registry. The message center replacement sends the launch activity a rich push route, and the
 * deep link replacement opens the link and, for the app's own scheme, may start a direct-message
 * sync.
 */
package com.pritelor.push.urbanairship

import com.urbanairship.actions.ActionArguments
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.events2.Nav
import app.extensions.getScreenComponent2
import app.push.PushNotificationListener
import app.push.PushReceiver
import app.res.DrawableResIds
import app.res.StringRes
import app.util.AndroidUtils
import app.util.NotificationHelper
import com.pritelor.core.model.Product
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.actions.ActionResult
import com.urbanairship.actions.DeepLinkAction
import com.urbanairship.messagecenter.actions.MessageCenterAction
import com.urbanairship.push.PushMessage
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.services.AttendeeMessagingApi
import com.urbanairship.push.NotificationListener
import com.urbanairship.push.PushListener
import termsofservice.TermsOfServiceProvider
import com.urbanairship.util.UriUtils

/**
 * Configuration of the Urban Airship SDK.
 */
class UAAutopilot : Autopilot() {

    // Listener for push events
    private lateinit var pushListener: PushListener

    // Listener to handle push notification clicks/listeners
    private lateinit var airshipNotificationListener: NotificationListener

    // Called once the airship instance is ready
    override fun onAirshipReady(airship: UAirship) {

        // Turn off Airship features while terms acceptance is required or no product is loaded
        val termsOfServiceProvider = Product.getInstance()
            ?.getScreenComponent2(TermsOfServiceProvider::class)
        // Comparing with true treats a null provider or use case as no acceptance required; with
        // no product the provider is also null, so the second check alone disables features.
        if (termsOfServiceProvider?.createUseCase()?.isAcceptanceRequired() == true ||
            Product.getInstance() == null
        ) {
            airship.privacyManager.setEnabledFeatures(0)
        }

        // Both lateinit listeners are assigned in createAirshipConfigOptions, which the SDK calls
        // before onAirshipReady; reading them unassigned would throw.
        airship.pushManager.apply {
            addPushListener(pushListener)
            setNotificationListener(airshipNotificationListener)
        }

        // getEntry returns null for an unregistered name, and the safe call then skips that
        // override without error.
        airship.actionRegistry.apply {

            // Message center action override
            getEntry("open_mc_action")?.setDefaultAction(OpenMessageCenterAction())

            // Deep link override
            getEntry("deep_link_action")?.setDefaultAction(OpenDeepLinkAction())
        }
    }

    @SuppressLint("LogNotTimber")
    override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions {
        // Listeners are created here and registered once Airship is ready
        pushListener = PushReceiver(context)
        airshipNotificationListener = PushNotificationListener(context)

        var config: AirshipConfigOptions

        // If any builder call throws IllegalArgumentException, the message is logged and a
        // development-mode config with a fixed key and secret and analytics off is returned
        // instead of letting the exception escape.
        try {
            config = AirshipConfigOptions.Builder()
                .setProductionAppKey(context.getString(StringRes.appKey))
                .setProductionAppSecret(context.getString(StringRes.appSecret))
                .setAllowedTransports(arrayOf("FCM"))
                .setInProduction(true)
                .setAnalyticsEnabled(true)
                .setProductionLogLevel(255)
                .setNotificationChannel(NotificationHelper.defaultChannelId)
                .setNotificationIcon(DrawableResIds.notificationIcon)
                .setNotificationLargeIcon(DrawableResIds.notificationLargeIcon)
                .setFcmSenderId(context.getString(StringRes.gcmSenderId))
                .build()
        } catch (e: IllegalArgumentException) {
            Log.w("Urban Airship Autopilot", "Config Error: " + e.message)

            config = AirshipConfigOptions.Builder()
                .setDevelopmentAppKey("--------------------------------")
                .setDevelopmentAppSecret("--------------------------------")
                .setInProduction(false)
                .setAnalyticsEnabled(false)
                .build()
        }

        return config
    }

    /**
     * Custom message center action.
     */
    private class OpenMessageCenterAction : MessageCenterAction() {

        /**
         * Without a push message in the metadata, or without a rich push id in it, messageId stays
         * null and openRichPush picks the generic route; an empty result is returned at once.
         */
        override fun perform(arguments: ActionArguments): ActionResult {

            // Message ID
            var messageId: String? = null

            val pushMessage: PushMessage? = arguments.metadata.getParcelable("com.urbanairship.PUSH_MESSAGE")
            if (pushMessage != null) {
                // Get the Message Center Inbox message ID from the push message.
                messageId = pushMessage.richPushMessageId
            }

            // Navigation is posted to the main thread, so perform returns before the activity
            // starts.
            AndroidUtils.runOnMainThread { openRichPush(messageId) }

            return ActionResult.newEmptyResult()
        }

        /**
         * Opens the rich push.
         *
         * @param messageId the rich push message Id.
         */
        private fun openRichPush(messageId: String?) {

            val context = Controller.getAppContext()

            val launchIntent = Intent(context, Loader.getLaunchActivityClass())
            // The new-task flag lets startActivity be called from a context that is not an
            // Activity.
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK


            val nav: Nav
            // Example: id "m1" gives route "/richpushmessage" with serial "m1"; a null id, or one
            // hasText rejects, gives "/richpush".
            if (AndroidUtils.hasText(messageId)) {
                nav = Nav("/richpushmessage")
                nav.setSerial(messageId)
            } else {
                nav = Nav("/richpush")
            }

            // The route reaches the launch activity as a URI in the "navigation" extra.
            launchIntent.putExtra("navigation", nav.toUri())
            context.startActivity(launchIntent)
        }
    }

    /**
     * Custom deep link action.
     */
    private class OpenDeepLinkAction : DeepLinkAction() {

        @SuppressLint("RestrictedApi")
        override fun perform(arguments: ActionArguments): ActionResult {

            val context = Controller.getAppContext()

            val uri: Uri? = UriUtils.parse(arguments.value.getString())
            // A value that does not parse leaves uri null, so no activity starts and no sync runs.
            if (uri != null) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)


                val appLink = context.getString(StringRes.deepLinkScheme)

                if (appLink == uri.scheme) {
                    val nav = Nav(uri)

                    if ("/messages" == nav.getPath()) {
                        AttendeeMessagingApi.getInstance().syncDirectMessages(context)

                    }
                }

            }

            return ActionResult.newResult(arguments.value)
        }

    }


}
