package app.sessions

import agenda.Item
import lt.w_2

/**
 * label defaults to null; implementations override it to supply one.
 */
interface ItemWithLabel : w_2<List<Item>, List<Item>> {
    val label: String?
        get() = null
}
