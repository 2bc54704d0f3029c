package app.airship.integration

import bus.EventBus
import app.richpush.RichPushConfig
import app.res.StringRes
import app.startup.StartupEvent
import app.util.LogUtil
import com.urbanairship.UAirship
import com.urbanairship.location.AirshipLocationManager
import com.urbanairship.location.LocationRequestOptions
import com.urbanairship.messagecenter.MessageCenter
import com.selbero.azimov.Controller
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import optin.OptInPreferences

/**
 * Concrete implementation of [OptInPreferences] that manages opt-in state and
 * privacy/permission policies for Urban Airship push notifications.
 */
open class AirshipPushService(
    config: RichPushConfig,
    private val coroutineScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO.plus(
            SupervisorJob(),
        ),
    ),
) : OptInPreferences(config) {

    override fun setPromptShown(promptShown: Boolean) {
        UAirship.shared {
            applyLocationOptions(this, promptShown, it)
        }
    }

    override val title: String? get() {
        // UAirship.shared() is reached only after isAirshipReady(), which requires UAirship.isFlying() to be
        // true.
        return if (isAirshipReady()) {
            return UAirship.shared().channel.id
        } else {
            null
        }
    }

    override var isOptedIn: Boolean get() {
        // A stored opt-in reads as false while config.isVisible or UAirship.isFlying() is false.
        return super.isOptedIn && isAirshipReady()
    }
    set(optedIn) {
        super.isOptedIn = optedIn
        // When config.isVisible is false, only the stored preference changes and the SDK is not
        // called.
        if (config.isVisible) {
            UAirship.shared {
                setPrivacyOptions(optedIn, it)
            }
        }
    }

    override val summary: String get() {
        return "ua_id"
    }

    override val hasConsent: Boolean get() {
        return isAirshipReady() &&
            AirshipLocationManager.shared().isLocationUpdatesEnabled
    }

    open fun isAirshipReady(): Boolean {
        return config.isVisible && UAirship.isFlying()
    }

    override fun start() {
        UAirship.shared {
            launchStartup(it)
        }
    }

    private fun launchStartup(uAirship: UAirship) {
        coroutineScope.launch {
            val privacyManager = uAirship.privacyManager
            // setEnabledFeatures(255) runs before the value-4 toggle and disable(1), so those two calls act on the state
            // it leaves.
            uAirship
                .privacyManager
                .setEnabledFeatures(255)
            // super.isOptedIn skips this class's override, so the stored preference is applied
            // whatever isAirshipReady returns.
            if (super.isOptedIn) {
                privacyManager.enable(4)
            } else {
                privacyManager.disable(4)
            }

            uAirship.pushManager.userNotificationsEnabled = super.isOptedIn

            privacyManager.disable(1)

            val appName = Controller.getContext().getString(StringRes.app_name)
            LogUtil.logInfo(
                "UrbanAirshipPushService",
                "$appName UrbanAirship - Channel Id: ${uAirship.channel.id}",
            )
            // StartupEvent is posted from the callback given to fetchMessages, after the channel id has been
            // logged.
            MessageCenter
                .shared()
                .inbox
                .fetchMessages { EventBus.post(StartupEvent()) }
        }
    }

    private companion object {
        @JvmStatic
        private fun applyLocationOptions(
            service: AirshipPushService,
            promptShown: Boolean,
            uAirship: UAirship,
        ) {
            // Updates are enabled only when isCompact and promptShown are both true. If
            // promptShown is true but isCompact is false, the current location setting is left as
            // it is.
            if (service.config.isCompact && promptShown) {
                // Location request priority for the configured accuracy level
                val priority = when (service.config.iconName) {
                    "high" -> 1
                    "minimal" -> 4
                    "low" -> 3
                    else -> 2
                }
                val options = LocationRequestOptions
                    .Builder()
                    .setPriority(priority)
                    .setMinDistance(service.config.scale)
                    .setMinTime(service.config.timeoutMillis, TimeUnit.SECONDS)
                    .build()
                AirshipLocationManager.shared().setLocationRequestOptions(options)
                AirshipLocationManager.shared().setLocationUpdatesEnabled(true)
            } else if (promptShown.not()) {
                AirshipLocationManager.shared().setLocationUpdatesEnabled(false)
            }
        }

        @JvmStatic
        private fun setPrivacyOptions(optedIn: Boolean, uAirship: UAirship) {
            if (optedIn) {
                uAirship.privacyManager.enable(4)
            } else {
                uAirship.privacyManager.disable(4)
            }
            uAirship.pushManager.userNotificationsEnabled = optedIn
        }
    }
}
