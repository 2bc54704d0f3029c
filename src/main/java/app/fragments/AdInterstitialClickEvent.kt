/*
 * Analytics event for an interstitial ad click; its one parameter, url, may be null.
 */
package app.fragments

import analytics.AnalyticsEvent

class AdInterstitialClickEvent(private val url: String?) : AnalyticsEvent {

    override val name = "ad_interstitial_click.v1"

    override val params = mapOf(
            "url" to url)
}
