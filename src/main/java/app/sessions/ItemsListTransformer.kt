package app.sessions

import agenda.Item
import agenda.SingleItem
import lt.w_2

/**
 * Turns an item list into a list of SingleItem values.
 */
interface ItemsListTransformer : w_2<List<Item>, List<SingleItem>>
