package filterdata

import filtertype.FilterType

/**
 * What the filter screen shows: its items, how many sessions there are and how many the chosen
 * filter keeps.
 */
data class FilterData(
    val items: List<FilterItem>,
    val totalCount: Int,
    val selectedCount: Int
)

/**
 * One item of the filter screen: its title (key), its widget, what it offers (value), the widget's
 * own state (extra), the selection (state), and whether the widget must take that selection again.
 */
data class FilterItem(
    val key: String,
    val filterType: FilterType,
    val value: Any,
    val extra: Any?,
    val state: Any,
    val isActive: Boolean = false
)
