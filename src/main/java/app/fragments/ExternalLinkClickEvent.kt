package app.fragments

import analytics.AnalyticsEvent
import app.events2.Nav

class ExternalLinkClickEvent(private val nav: Nav) : AnalyticsEvent {

    override val name = "external_link_click.v1"

    /**
     * Rebuilt on every read. The url key is always present. Menu fields are added only for ids of
     * zero or more.
     */
    override val params: Map<String, Any?>
        get() = LinkedHashMap<String, Any?>().apply {
            this["url"] = nav.targetUrl
            // A negative menu id means the link was not opened from a menu item
            if (nav.menuId > -1) {
                put("menuItemId", nav.menuId)
                put("text", nav.menuText)
            }
        }
}
