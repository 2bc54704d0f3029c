/*
 * Analytics event named "login.v1" whose params always hold one entry, auth_source, taken from the
 * constructor.
 */
package app.core

import analytics.AnalyticsEvent

class LoginEvent(
    authSource: String,
) : AnalyticsEvent {

    override val name = "login.v1"

    private val properties: Map<String, Any> = mapOf(
        "auth_source" to authSource
    )

    override val params: Map<String, Any?>
        get() {
            return properties
        }
}
