/*
 * Transformer contract reducing each emitted Item list to one SingleItem, paired with an
 * ItemSelector property.
 */
package app.sessions

import agenda.Item
import agenda.ItemSelector
import agenda.SingleItem
import io.reactivex.ObservableTransformer

interface SingleItemTransformer : ObservableTransformer<List<Item>, SingleItem> {
    val item: ItemSelector
}
