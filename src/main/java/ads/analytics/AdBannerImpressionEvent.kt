/*
 * Builds the analytics event for an ad banner impression, with screen, url and alt text as its
 * parameters.
 */
package ads.analytics

import analytics.AnalyticsEvent

class AdBannerImpressionEvent(screen: String, url: String, altText: String) : AnalyticsEvent {

    override val name = "ad_banner_impression.v2"

    override val params = mapOf(
            "screen" to screen,
            "url" to url,
            "alttext" to altText
    )
}
