/*
 * Analytics event for a privacy setting change, carrying the enabled and user tracking flags as
 * parameters.
 */
package app.fragments

import analytics.AnalyticsEvent

class PrivacySettingUpdateEvent(
        private val enabled: Boolean,
        private val userTracking: Boolean) : AnalyticsEvent {

    override val name = "privacy_setting_update.v1"

    /**
     * Rebuilt on every read; the LinkedHashMap keeps enabled before user_tracking in iteration
     * order.
     */
    override val params: Map<String, Any>
        get() {
            val parameters = LinkedHashMap<String, Any>()
            parameters["enabled"] = enabled
            parameters["user_tracking"] = userTracking
            return parameters
        }
}
