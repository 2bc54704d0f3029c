/*
 * Shows carousel cards in a RecyclerView whose item views are built in code rather than inflated.
 * setItems swaps the list, and binding fills each holder's header, body and button from a
 * TodayCarouselCard.
 */
package app.today.view

import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.events2.Nav
import app.util.ReplaceInfoUtil

/**
 * The cards of the Today header's carousel; a card's action opens its screen.
 */
class CarouselAdapter : RecyclerView.Adapter<CarouselAdapter.CardViewHolder>() {

    private var items: List<AdvertisingBannerObject> = emptyList()

    fun setItems(cards: List<AdvertisingBannerObject>) {
        // List equality compares the cards element by element using data class equality, so
        // handing over an equal list rebinds nothing.
        if (cards != items) {
            items = cards
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder = CardViewHolder(parent)

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * One card: its header, text and action button.
     */
    class CardViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LinearLayout(parent.context)) {
        private val header = TextView(parent.context)
        private val body = TextView(parent.context)
        private val action = Button(parent.context)

        init {
            (itemView as LinearLayout).apply {
                orientation = LinearLayout.VERTICAL
                // Each card is three quarters of the screen wide, for example 810 px on a 1080 px
                // screen.
                layoutParams = RecyclerView.LayoutParams(
                    parent.resources.displayMetrics.widthPixels * 3 / 4,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                addView(header)
                addView(body)
                addView(action)
            }
        }

        fun bind(card: AdvertisingBannerObject) {
            // Other banner kinds leave the recycled holder's previous text and click listener in
            // place.
            if (card is TodayCarouselCard) {
                header.text = card.header
                body.text = card.body
                action.text = card.actionText
                // The tap posts a navigation to the card's path, for example /login or /events.
                action.setOnClickListener { ReplaceInfoUtil.postInfo(Nav(card.path)) }
            }
        }
    }
}
