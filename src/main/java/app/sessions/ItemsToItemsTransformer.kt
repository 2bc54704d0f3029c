package app.sessions

import agenda.Item
import lt.w_2

/**
 * Item list in and out, so instances can chain together.
 */
interface ItemsToItemsTransformer : w_2<List<Item>, List<Item>>
