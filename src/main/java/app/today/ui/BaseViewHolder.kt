package app.today.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * A row of the Today list that shows one card of type C through its view binding B.
 */
abstract class BaseViewHolder<C : Card, B : ViewBinding>(protected val binding: B) :
    RecyclerView.ViewHolder(binding.root) {

    abstract fun bind(card: C)

    @Suppress("UNCHECKED_CAST")
    fun bindCard(card: Card) {
        bind(card as C)
    }
}
