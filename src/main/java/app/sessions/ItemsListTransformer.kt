/*
 * Transformer contract that maps each emitted Item list to a list of SingleItem.
 */
package app.sessions

import agenda.Item
import agenda.SingleItem
import io.reactivex.ObservableTransformer

interface ItemsListTransformer : ObservableTransformer<List<Item>, List<SingleItem>>
