/*
 * Reports a venue category screen view, reading path and title from the nav on each access and
 * giving no parameters.
 */
package app.screenview

import app.events2.Nav
import q4.ScreenView

/**
 * Venue category screen.
 */
class VenueCategoryScreenView(private val nav: Nav) : ScreenView {

    override val name: String
        get() = "venue category"

    override val parameters: Map<String, Any>
        get() {
            return mutableMapOf()
        }


    override val path: String
        get() = nav.buildUrl(false)

    override val title: String?
        get() = nav.title
}
