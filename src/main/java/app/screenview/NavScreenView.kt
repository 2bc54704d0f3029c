package app.screenview

import app.events2.Nav
import q4.ScreenView

/**
 * A screen view of a navigation target: its path and title come from the nav, and its parameters
 * start from the extras, which carry the time the view was made when asked to.
 */
abstract class NavScreenView(private val nav: Nav, time: Boolean) : ScreenView {

    private val extras: MutableMap<String, Any> = mutableMapOf()

    init {
        if (time) {
            extras["time"] = System.currentTimeMillis()
        }
    }

    protected fun extras(): MutableMap<String, Any> = extras

    override val path: String
        get() = nav.buildUrl(false)

    override val title: String?
        get() = nav.title
}
