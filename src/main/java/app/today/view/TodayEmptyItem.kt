package app.today.view

import listitems.ListItem

/**
 * The row a Today list shows when it has nothing else, with its text.
 */
data class TodayEmptyItem(val title: String) : ListItem {
    override val id: Any
        get() = title
}
