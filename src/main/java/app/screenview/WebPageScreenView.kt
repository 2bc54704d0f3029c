/*
 * Reports a web page screen, built with time set to true, and puts the Nav target URL into extras
 * as "url".
 */
package app.screenview

import app.events2.Nav

/**
 * Web page screen.
 */
class WebPageScreenView(private val nav: Nav) : NavScreenView(nav, time = true) {

    override val name: String
        get() = "web page"

    override val parameters: Map<String, Any?>
        get() {
            extras().put("url", nav.targetUrl)

            return extras()
        }
}
