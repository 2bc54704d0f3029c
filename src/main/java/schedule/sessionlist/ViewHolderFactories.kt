package schedule.sessionlist

import listitems.ListItem

/**
 * The row factories of the schedule's pages, in the order added; the view type of an item is the
 * index of the first factory that names its class.
 */
open class ViewHolderFactories {
    private val delegates = mutableListOf<ItemViewHolderFactory>()

    fun addDelegate(delegate: ItemViewHolderFactory) {
        delegates += delegate
    }

    /** The view type of the item, or -1 when no factory makes its rows. */
    fun viewTypeOf(item: ListItem): Int = delegates.indexOfFirst { factory -> factory.viewHolderTypes.any { it.isInstance(item) } }

    fun delegate(viewType: Int): ItemViewHolderFactory = delegates[viewType]
}
