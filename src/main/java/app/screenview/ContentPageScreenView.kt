/*
 * Reports a content page screen: each read of parameters puts the page's name as "title" and its
 * serial number as "objectId" into extras, then returns it.
 */
package app.screenview

import app.events2.Nav
import com.selbero.azimov.model.HtmlPage

/**
 * Content page screen.
 */
class ContentPageScreenView(nav: Nav, private val htmlPage: HtmlPage) : NavScreenView(nav, time = false) {

    override val name: String
        get() = "content page"

    override val parameters: Map<String, Any>
        get() {
            extras().put("title", htmlPage.name())
            extras().put("objectId", htmlPage.serialNumber)

            return extras()
        }
}
