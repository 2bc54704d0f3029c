/*
 * A level picker: a small label shows the current level and, when tapped, opens a scrolling popup
 * list of levels to its left. bind inflates the label and must run before selectedLevel is
 * assigned or any row is drawn, since both read config and levelText. setLevels builds the popup
 * and the label's click handler. Tapping a row updates selectedLevel and pushes the level to
 * observable, and opening the popup pushes the current level to onOpenObservable.
 */
package com.pritelor.lanbemex.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selbero.azimov.model.Theme
import lanbemex.TelroLinColors
import lanbemex.TelroLinDimens
import lanbemex.TelroLinIds
import lanbemex.TelroLinLayouts
import lanbemex.LanbeMexConfig
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class LevelSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Starts as an empty list, so a first setLevels call with an empty list compares equal and
     * builds no popup.
     */
    private var levels: List<Int> = ArrayList()

    private val selectionSubject = PublishSubject.create<Int>()
    private val onOpenSubject = PublishSubject.create<Int>()

    /**
     * Emits only when the user taps a row holding a different level; assigning selectedLevel in
     * code emits nothing.
     */
    val observable get() = selectionSubject as Observable<Int>
    val onOpenObservable get() = onOpenSubject

    private lateinit var config: LanbeMexConfig
    private lateinit var levelText: TextView

    /**
     * Rows are drawn from items, while the highlight test and the click handler index into the
     * outer levels; showLevelPopup passes levels as items, so the two refer to the same list.
     */
    inner class LevelAdapter(private val context: Context, private val items: List<Int>) :
        RecyclerView.Adapter<LevelAdapter.LevelViewHolder>() {

        inner class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView = itemView as TextView

            init {
                itemView.setOnClickListener {
                    onItemClicked(it)
                }
            }

            private fun onItemClicked(view: View) {
                // The listener turns adapterPosition into a level through levels[position].
                itemClickListener?.onItemClick(textView, adapterPosition)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(TelroLinLayouts.levelItemLayout, parent, false)

            return LevelViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Text color and background are both set on every bind, because a recycled row keeps the
         * colors of the level it last showed.
         */
        override fun onBindViewHolder(holder: LevelViewHolder, position: Int) {
            holder.textView.text = config.formatLevelLabel(items[position])

            // Highlight selected level
            if (levels[position] == selectedLevel) {
                holder.textView.setTextColor(Theme.getColor(context, TelroLinColors.selectedTextColor))
                holder.textView.setBackgroundColor(Theme.getColor(context, TelroLinColors.selectedBackground))
            } else {
                holder.textView.setTextColor(Theme.getColor(context, TelroLinColors.itemTextColor))
                holder.textView.setBackgroundColor(Theme.getColor(context, TelroLinColors.itemBackground))
            }
        }

        var itemClickListener: OnItemClickListener? = null
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Lists are compared by contents, so passing an equal list again keeps the current popup and
     * click handler; any change builds new ones.
     */
    fun setLevels(levels: List<Int>) {
        if (levels != this.levels) {
            this.levels = levels
            showLevelPopup()
        }
    }

    /**
     * The setter also rewrites the label through config.formatLevelSymbol, so assigning 3 shows
     * the symbol for 3 at once.
     */
    var selectedLevel: Int = 0
        set(value) {
            field = value
            updateLevelText(value)
        }

    /**
     * Nothing is shown here: the method builds the adapter, popup and row listener, then installs
     * the selector's click handler, and that handler displays the popup.
     */
    private fun showLevelPopup() {
        val adapter = LevelAdapter(context, levels)

        val popupContent =
            LayoutInflater.from(context)
                .inflate(TelroLinLayouts.popupLayout, this, false) as RecyclerView

        popupContent.adapter = adapter
        popupContent.layoutManager = LinearLayoutManager(context)
        popupContent.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val measuredHeight = popupContent.measuredHeight
        val maxHeight = resources.getDimension(TelroLinDimens.popupMaxHeight).toInt()

        // The popup is as tall as its content, up to popupMaxHeight: content measuring 900 px
        // against a 600 px cap gives 600, and 300 px content stays 300.
        val height = if (measuredHeight > maxHeight) maxHeight else measuredHeight

        // Passing true makes the popup focusable.
        val popup = PopupWindow(
            popupContent,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            height,
            true
        )
        popup.isOutsideTouchable = true

        adapter.itemClickListener = object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val newSelectedLevel = levels[position]
                if (selectedLevel != newSelectedLevel) {
                    selectedLevel = newSelectedLevel
                    emitSelection(newSelectedLevel)
                }

                // Dismissed on every tap, even when the tapped level equals the current one.
                popup.dismiss()
            }
        }

        val offset = resources.getDimension(TelroLinDimens.popupOffset).toInt()

        // Each setLevels change replaces this listener, so only the newest popup is shown.
        setOnClickListener {
            if (!popup.isShowing) {
                // The open event fires only when the popup is not already up.
                onOpenSubject.onNext(selectedLevel)
            }

            // Rebinds all rows so the highlight follows selectedLevel, which may have been set in
            // code since the popup was last open.
            adapter.notifyDataSetChanged()

            // Show the popup to the left of the selector
            PopupWindowCompat.showAsDropDown(popup, this,
                - popupContent.measuredWidth - offset, 0, Gravity.END)
        }
    }

    private fun emitSelection(level: Int) {
        selectionSubject.onNext(level)
    }

    private fun updateLevelText(level: Int) {
        levelText.text = config.formatLevelSymbol(level)
    }

    fun bind(config: LanbeMexConfig) {
        this.config = config
        LayoutInflater.from(context).inflate(TelroLinLayouts.selectorLayout, this, true)
        levelText = findViewById(TelroLinIds.txtLevel)
        levelText.setTextColor(Theme.getColor(getContext(), TelroLinColors.levelTextColor))

        val arrow = findViewById<ImageView>(TelroLinIds.upArrow)
        arrow.setColorFilter(Theme.getColor(context, TelroLinColors.arrowTint))
    }
}
