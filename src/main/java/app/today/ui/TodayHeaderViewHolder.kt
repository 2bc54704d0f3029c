/*
 * Shows a group title of the Today list and makes the whole row tappable. The factory registered
 * for TodaySectionCard inflates the row and hands over the click callback, which bind later passes
 * the card's action.
 */
package app.today.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import actionview.ActionViewRecycler
import app.schedule.actions.ActionLayoutConfig
import binding.TextViewBinding
import com.pritelor.library.feature.today.view.ActionItem

/**
 * The title row of a group of the Today list; a tap opens the group's screen.
 */
class TodayHeaderViewHolder(binding: TextViewBinding, private val onClick: (ActionItem) -> Unit) :
    BaseViewHolder<TodaySectionCard, TextViewBinding>(binding) {

    override fun bind(card: TodaySectionCard) {
        binding.textView.text = card.title
        // A card without an action gets a listener that does nothing on tap.
        binding.root.setOnClickListener { card.action?.let(onClick) }
    }

    /**
     * Makes the title rows (TodaySectionCard).
     */
    class Factory : SessionCard.RendererFactory {
        override val cardClass: Class<out Card> = TodaySectionCard::class.java

        override fun create(
            parent: ViewGroup,
            recycler: ActionViewRecycler,
            layoutConfig: ActionLayoutConfig,
            onClick: (ActionItem) -> Unit,
        ): BaseViewHolder<*, *> =
            TodayHeaderViewHolder(TextViewBinding.inflate(LayoutInflater.from(parent.context), parent, false), onClick)
    }
}
