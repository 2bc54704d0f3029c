package app.today.ui

import com.pritelor.library.feature.today.view.ActionItem

/**
 * A row of the Today list, known by its id; its action, if any, opens a screen.
 */
interface Card {
    val id: Any
    val action: ActionItem?
}

/**
 * The title of a group of the Today list ("Today", "Tomorrow", ...); its action opens the whole schedule.
 */
data class TodaySectionCard(val title: String, override val action: ActionItem?) : Card {
    override val id: Any
        get() = title
}

/**
 * A session of the Today list: its name and its times, as the list's date formatter writes them.
 */
data class TodaySessionCard(
    override val id: Any,
    val title: String,
    val time: String,
    override val action: ActionItem?,
) : Card
