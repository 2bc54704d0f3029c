package app.sessions

import agenda.Item
import agenda.ItemSelector
import agenda.SingleItem
import lt.w_2

/**
 * Reduces an item list to one SingleItem; exposes an ItemSelector.
 */
interface SingleItemTransformer : w_2<List<Item>, SingleItem> {
    val item: ItemSelector
}
