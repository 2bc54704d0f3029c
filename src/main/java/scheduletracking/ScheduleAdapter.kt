package scheduletracking

import androidx.viewpager.widget.ViewPager
import app.screenview.ScreenViewTracker
import listitems.ScheduleItem
import q4.ScreenView

/**
 * Tracks the pages of the schedule that the user sees: a screen view each time a page is selected
 * and when the screen comes back.
 */
open class ScheduleAdapter : ViewPager.SimpleOnPageChangeListener() {
    private var items: List<ScheduleItem> = emptyList()
    private var selected = -1

    open fun setItems(items: List<ScheduleItem>) {
        this.items = items
    }

    open fun clear() {
        items = emptyList()
        selected = -1
    }

    override fun onPageSelected(position: Int) {
        selected = position
        track()
    }

    /** Tracks the selected page again (the screen is shown again). */
    open fun resume() {
        track()
    }

    private fun track() {
        val page = items.getOrNull(selected) ?: return
        ScreenViewTracker.trackScreenView(PageScreenView(page))
    }

    private class PageScreenView(private val page: ScheduleItem) : ScreenView {
        override val name: String
            get() = "schedule page"
        override val parameters: Map<String, Any?>
            get() = mapOf("page" to page.key)
        override val path: String
            get() = "/schedulev2?page=" + page.key
        override val title: String?
            get() = page.name
    }
}
