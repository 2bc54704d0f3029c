package app.airship.integration

import app.eventbus.EventBus
import app.richpush.RichPushConfig
import app.res.StringRes
import app.startup.StartupEvent
import app.util.LogUtil
import com.urbanairship.UAirship
import com.urbanairship.location.AirshipLocationManager
import com.urbanairship.location.LocationRequestOptions
import com.urbanairship.messagecenter.g_2
import com.selbero.azimov.Controller
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.c2_2
import kotlinx.coroutines.g1_2
import kotlinx.coroutines.launch
import kotlinx.coroutines.s0_2
import optin.OptInPreferences

/**
 * Concrete implementation of [OptInPreferences] that manages opt-in state and
 * privacy/permission policies for Urban Airship push notifications.
 */
open class AirshipPushService(
    config: RichPushConfig,
    private val coroutineScope: CoroutineScope = s0_2.a(
        g1_2.b().plus(
            c2_2.b(null, 1, null),
        ),
    ),
) : OptInPreferences(config) {

    override fun setPromptShown(promptShown: Boolean) {
        UAirship.N {
            applyLocationOptions(this, promptShown, it)
        }
    }

    override fun getTitle(): String? {
        // UAirship.L() is reached only after isAirshipReady(), which requires UAirship.G() to be
        // true.
        return if (isAirshipReady()) {
            return UAirship.L().m().y()
        } else {
            null
        }
    }

    override fun isOptedIn(): Boolean {
        // A stored opt-in reads as false while config.isVisible or UAirship.G() is false.
        return super.isOptedIn() && isAirshipReady()
    }

    override fun setOptedIn(optedIn: Boolean) {
        super.setOptedIn(optedIn)
        // When config.isVisible is false, only the stored preference changes and the SDK is not
        // called.
        if (config.isVisible) {
            UAirship.N {
                setPrivacyOptions(optedIn, it)
            }
        }
    }

    override fun getSummary(): String {
        return "ua_id"
    }

    override fun hasConsent(): Boolean {
        return isAirshipReady() &&
            AirshipLocationManager.shared().isLocationUpdatesEnabled
    }

    open fun isAirshipReady(): Boolean {
        return config.isVisible && UAirship.G()
    }

    override fun start() {
        UAirship.N {
            launchStartup(it)
        }
    }

    private fun launchStartup(uAirship: UAirship) {
        coroutineScope.launch {
            val privacyManager = uAirship.z()
            // j(255) runs before the value-4 toggle and c(1), so those two calls act on the state
            // it leaves.
            uAirship
                .z()
                .j(255)
            // super.isOptedIn() skips this class's override, so the stored preference is applied
            // whatever isAirshipReady returns.
            if (super.isOptedIn()) {
                privacyManager.d(4)
            } else {
                privacyManager.c(4)
            }

            uAirship.A().O(super.isOptedIn())

            privacyManager.c(1)

            val appName = Controller.getContext().getString(StringRes.app_name)
            LogUtil.logInfo(
                "UrbanAirshipPushService",
                "$appName UrbanAirship - Channel Id: ${uAirship.m().y()}",
            )
            // StartupEvent is posted from the callback given to c, after the channel id has been
            // logged.
            g_2
                .k()
                .g()
                .c { EventBus.post(StartupEvent()) }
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
                    .g(priority)
                    .e(service.config.scale)
                    .f(service.config.timeoutMillis, TimeUnit.SECONDS)
                    .d()
                AirshipLocationManager.shared().setLocationRequestOptions(options)
                AirshipLocationManager.shared().setLocationUpdatesEnabled(true)
            } else if (promptShown.not()) {
                AirshipLocationManager.shared().setLocationUpdatesEnabled(false)
            }
        }

        @JvmStatic
        private fun setPrivacyOptions(optedIn: Boolean, uAirship: UAirship) {
            if (optedIn) {
                uAirship.z().d(4)
            } else {
                uAirship.z().c(4)
            }
            uAirship.A().O(optedIn)
        }
    }
}
