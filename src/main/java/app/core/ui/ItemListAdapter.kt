/*
 * Shows items in a RecyclerView and swaps in new lists by computing a DiffUtil diff off the main
 * thread, then applying it on the main thread. Subclasses supply the diff callback and the item
 * identity rule it uses. Rows extend ItemViewHolder and fill themselves from one item.
 */
package app.core.ui

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class ItemListAdapter<VM> : RecyclerView.Adapter<ItemViewHolder<VM>>() {
    abstract class DiffCallback<VM>(protected open val oldList: List<VM>, protected open val newList: List<VM>): DiffUtil.Callback() {
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            // The new item becomes the payload, so a partial bind can use it without reading the
            // list again.
            return this.newList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return this.oldList[oldItemPosition] == this.newList[newItemPosition]
        }

        override fun getNewListSize(): Int {
            return this.newList.size
        }

        override fun getOldListSize(): Int {
            return this.oldList.size
        }

    }

    protected open var items: List<VM> = emptyList()

    protected abstract fun createDiffCallback(oldItems: List<VM>, newItems: List<VM>): DiffUtil.Callback

    override fun onBindViewHolder(holder: ItemViewHolder<VM>, position: Int) {
        val it = items[position]
        holder.bind(it)
    }

    /**
     * The diff callback is built at once on the calling thread, and the diff runs on the
     * computation pool. The inner subscription starts the work without waiting for the returned
     * Completable. The list is replaced before dispatching so that item counts match the new list
     * when RecyclerView handles the change.
     */
    @SuppressLint("CheckResult")
    open fun updateItems(list: List<VM>): Completable = Observable.just(this.createDiffCallback(this.items, list))
        .map { diff -> DiffUtil.calculateDiff(diff) }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .share()
        .also {
            it.subscribe { diff ->
                this.items = list
                diff.dispatchUpdatesTo(this)
            }
        }
        .ignoreElements()


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Binds every row again, with the items it holds.
     */
    open fun refresh() = notifyDataSetChanged()

}
