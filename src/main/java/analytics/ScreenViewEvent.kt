package analytics

import app.events2.Nav
import q4.ScreenView

/**
 * A screen view of the screen that nav opened, under the title it shows.
 */
class ScreenViewEvent(private val nav: Nav, override val title: String?) : ScreenView {
    /** A screen view under the title of its navigation. */
    constructor(nav: Nav) : this(nav, nav.title)

    override val name: String
        get() = title ?: path
    override val parameters: Map<String, Any?>
        get() = emptyMap()
    override val path: String
        get() = nav.buildUrl(false)
}
