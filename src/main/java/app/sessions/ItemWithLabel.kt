/*
 * Transformer from Item lists to Item lists that carries an optional label, null unless
 * overridden.
 */
package app.sessions

import agenda.Item
import io.reactivex.ObservableTransformer

interface ItemWithLabel : ObservableTransformer<List<Item>, List<Item>> {
    val label: String?
        get() = null
}
