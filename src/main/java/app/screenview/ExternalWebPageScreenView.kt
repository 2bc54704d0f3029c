/*
 * Reports an external web page screen, built with time set to false, and puts the Nav target URL
 * into extras as "url".
 */
package app.screenview

import app.events2.Nav

/**
 * External webpage.
 */
class ExternalWebPageScreenView(private val nav: Nav) : NavScreenView(nav, time = false) {

    override val name: String
        get() = "external web page"

    override val parameters: Map<String, Any?>
        get() {
            extras().put("url", nav.targetUrl)

            return extras()
        }
}
