/*
 * Rx transformer contract turning each emitted Item list into a map from Label to Item lists.
 */
package app.sessions

import agenda.Item
import agenda.Label
import io.reactivex.ObservableTransformer

interface GroupedItemsTransformer : ObservableTransformer<List<Item>, Map<Label, List<Item>>>
