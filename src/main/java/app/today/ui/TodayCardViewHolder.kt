/*
 * Shows a TodaySessionCard as a two-text row. It also supplies the Factory that the SessionCard
 * adapter uses to build these rows.
 */
package app.today.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import actionview.ActionViewRecycler
import app.schedule.actions.ActionLayoutConfig
import binding.TwoTextBinding
import com.pritelor.library.feature.today.view.ActionItem

/**
 * A session row of the Today list: its name and its times; a tap opens the session's details.
 */
class TodayCardViewHolder(binding: TwoTextBinding, private val onClick: (ActionItem) -> Unit) :
    BaseViewHolder<TodaySessionCard, TwoTextBinding>(binding) {

    override fun bind(card: TodaySessionCard) {
        binding.firstText.text = card.title
        binding.secondText.text = card.time
        // The listener is set again on every bind, so a recycled row acts on its current card. A
        // card with no action makes the tap do nothing.
        binding.root.setOnClickListener { card.action?.let(onClick) }
    }

    /**
     * Makes the session rows (TodaySessionCard).
     */
    class Factory : SessionCard.RendererFactory {
        /**
         * SessionCard picks this factory only when a card's class equals this one. A card with no
         * matching factory is dropped by setCards.
         */
        override val cardClass: Class<out Card> = TodaySessionCard::class.java

        override fun create(
            parent: ViewGroup,
            recycler: ActionViewRecycler,
            layoutConfig: ActionLayoutConfig,
            onClick: (ActionItem) -> Unit,
        ): BaseViewHolder<*, *> =
            TodayCardViewHolder(TwoTextBinding.inflate(LayoutInflater.from(parent.context), parent, false), onClick)
    }
}
