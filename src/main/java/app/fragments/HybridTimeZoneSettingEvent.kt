/*
 * Analytics event that carries the chosen hybrid time zone option as its only parameter.
 */
package app.fragments

import analytics.AnalyticsEvent

class HybridTimeZoneSettingEvent(private val option: String) : AnalyticsEvent {

    override val name = "hybrid_time_zone_setting.v1"

    /**
     * A new map is built on every read.
     */
    override val params: Map<String, Any>
        get() {
            val parameters = LinkedHashMap<String, Any>()
            parameters["option"] = option
            return parameters
        }
}
