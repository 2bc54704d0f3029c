/*
 * Analytics event for an interstitial ad impression, sent with no parameters.
 */
package app.fragments

import analytics.AnalyticsEvent

class AdInterstitialImpressionEvent : AnalyticsEvent {

    override val name = "ad_interstitial_impression.v1"

    override val params = emptyMap<String, Any>()
}
