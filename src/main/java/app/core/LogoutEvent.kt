package app.core

import analytics.AnalyticsEvent

class LogoutEvent : AnalyticsEvent {
    /**
     * Logout carries no properties, so the name alone identifies the event.
     */
    override fun getProperties(): Map<String, Any> {
        return emptyMap()
    }

    override fun getName(): String {
        return "eb_logout.v1"
    }
}
