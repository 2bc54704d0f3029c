package app.core

import analytics.AnalyticsEvent

class LoginEvent(
    authSource: String,
) : AnalyticsEvent {

    /**
     * The version suffix is part of the event name. Properties are built once, at construction.
     */
    private val name = "login.v1"

    private val properties: Map<String, Any> = mapOf(
        "auth_source" to authSource
    )

    override fun getProperties(): Map<String, Any> {
        return properties
    }

    override fun getName(): String {
        return name
    }
}
