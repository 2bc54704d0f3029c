/*
 * Analytics event named "eb_logout.v1" that carries no parameters; both values are fixed on every
 * read.
 */
package app.core

import analytics.AnalyticsEvent

class LogoutEvent : AnalyticsEvent {
    override val params: Map<String, Any?>
        get() {
            return emptyMap()
        }

    override val name: String
        get() {
            return "eb_logout.v1"
        }
}
