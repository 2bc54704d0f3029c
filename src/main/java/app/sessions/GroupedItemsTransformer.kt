package app.sessions

import agenda.Item
import agenda.Label
import lt.w_2

/**
 * Groups items by Label; each key maps to its item list.
 */
interface GroupedItemsTransformer : w_2<List<Item>, Map<Label, List<Item>>>
