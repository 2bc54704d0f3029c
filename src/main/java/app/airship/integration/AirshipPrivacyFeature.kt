/*
 * Routes enable and disable requests through a callback on UAirship to companion helpers, which
 * pass the value 16 to the object returned by z(). The class holds no state, so its methods may be
 * called in any order.
 */
package app.airship.integration

import app.analytics.Event
import app.analytics.PrivacyFeature
import app.analytics.Screen
import app.analytics.SessionEnd
import app.analytics.session.SessionStart
import com.urbanairship.UAirship

/**
 * [PrivacyFeature] that switches Airship privacy feature 16 on and off.
 * Session, screen and event callbacks are ignored.
 */
public class AirshipPrivacyFeature : PrivacyFeature {

    override fun enableFeature() {
        UAirship.N { enableAction(it) }
    }

    override fun disableFeature() {
        UAirship.N { disableAction(it) }
    }

    override fun onSessionStart(session: SessionStart) {}
    override fun onSessionEnd(session: SessionEnd) {}
    override fun onScreenChanged(screen: Screen) {}
    override fun onEvent(event: Event) {}
    override fun reset() {}

    /**
     * These JvmStatic helpers receive the UAirship instance handed to the lambda instead of
     * capturing the enclosing object.
     */
    private companion object {
        @JvmStatic
        fun enableAction(uAirship: UAirship) { uAirship.z().d(16) }

        @JvmStatic
        fun disableAction(uAirship: UAirship) { uAirship.z().c(16) }
    }
}
