/*
 * Reports the settings screen to metrics under a fixed name, with no parameters, the Nav URL built
 * with false as path, and the Nav title.
 */
package app.screenview

import app.events2.Nav
import q4.ScreenView

/**
 * Settings screen.
 */
class SettingsScreenView(private val nav: Nav) : ScreenView {

    override val name: String
        get() = "settings"

    override val parameters: Map<String, Any>
        get() {
            return mutableMapOf()
        }


    override val path: String
        get() = nav.buildUrl(false)

    override val title: String?
        get() = nav.title
}
