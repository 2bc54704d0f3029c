/*
 * Transformer contract that maps each emitted Item list to another Item list.
 */
package app.sessions

import agenda.Item
import io.reactivex.ObservableTransformer

interface ItemsToItemsTransformer : ObservableTransformer<List<Item>, List<Item>>
