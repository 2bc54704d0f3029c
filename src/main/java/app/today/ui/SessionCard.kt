package app.today.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import actionview.ActionViewRecycler
import app.schedule.actions.ActionLayoutConfig
import com.pritelor.library.feature.today.view.ActionItem

/**
 * The rows of the Today list: each card is shown by the row factory registered for its class (TodayFeature's
 * renderer factories), or by the Today list's own section and session rows.
 */
class SessionCard(
    private val recycler: ActionViewRecycler,
    private val layoutConfig: ActionLayoutConfig,
    private val onClick: (ActionItem) -> Unit,
    private val factories: Map<Class<Card>, (ViewGroup, ActionViewRecycler, ActionLayoutConfig, (ActionItem) -> Unit) -> BaseViewHolder<*, *>>,
) : RecyclerView.Adapter<BaseViewHolder<*, *>>() {

    /**
     * Makes the rows of one card class.
     */
    interface RendererFactory {
        val cardClass: Class<out Card>

        fun create(
            parent: ViewGroup,
            recycler: ActionViewRecycler,
            layoutConfig: ActionLayoutConfig,
            onClick: (ActionItem) -> Unit,
        ): BaseViewHolder<*, *>
    }

    private val defaults: List<RendererFactory> = listOf(TodayHeaderViewHolder.Factory(), TodayCardViewHolder.Factory())
    private val types = mutableListOf<Class<out Card>>()
    private var cards: List<Card> = emptyList()

    /** Shows the cards that a row factory can show. */
    fun setCards(items: List<Card>) {
        cards = items.filter { factoryFor(it.javaClass) != null }
        notifyDataSetChanged()
    }

    fun getCards(): List<Card> = cards

    override fun getItemCount(): Int = cards.size

    override fun getItemViewType(position: Int): Int {
        val type = cards[position].javaClass
        val index = types.indexOf(type)
        if (index >= 0) return index
        types += type
        return types.size - 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> =
        factoryFor(types[viewType])!!.invoke(parent, recycler, layoutConfig, onClick)

    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        holder.bindCard(cards[position])
    }

    private fun factoryFor(type: Class<out Card>): ((ViewGroup, ActionViewRecycler, ActionLayoutConfig, (ActionItem) -> Unit) -> BaseViewHolder<*, *>)? {
        @Suppress("UNCHECKED_CAST")
        factories[type as Class<Card>]?.let { return it }
        return defaults.firstOrNull { it.cardClass == type }?.let { it::create }
    }
}
