/*
 * Builds a chip group whose chips each report their checked changes into one shared stream.
 * addChip inflates a chip through createChip, styles it from the optional theme, adds it to both
 * the view hierarchy and chipList, then forwards its checked changes as id-state pairs into
 * selectionSubject, which selectionOutput exposes. theme must be set before addChip for a chip to
 * be styled.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import res.R
import app.ui.style.FilterStyle
import app.util.FontManager

open class SelectionChipGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ChipGroup(context, attrs, defStyleAttr) {

    /**
     * A BehaviorSubject, so a new subscriber to selectionOutput first receives the latest pair
     * emitted by any chip.
     */
    protected val selectionSubject = BehaviorSubject.create<Pair<String, Boolean>>()
    val selectionOutput: Observable<Pair<String, Boolean>> = selectionSubject

    protected val chipList = mutableListOf<Chip>()

    /**
     * Counts over chipList, so only chips added through addChip are included.
     */
    open val checkedCount: Int
        get() = chipList.count { it.isChecked }

    var theme: FilterStyle? = null

    open fun addChip(id: String, name: String): Chip {
        val chip = createChip()
        chip.text = name
        theme?.let { style ->
            chip.setTextColor(style.createStrokeColorList())
            chip.chipBackgroundColor = style.createIconTintList()
            chip.chipStrokeColor = style.createTextColorList()
        }
        FontManager.getInstance(context).applyToView(chip)
        addView(chip)
        chipList.add(chip)

        // Emits the chip's id paired with its checked state on every change
        RxCompoundButton.checkedChanges(chip)
            .map { checked ->
                id to checked
            }
            .subscribe(selectionSubject)

        return chip
    }

    /**
     * Inflated with this group as parent for layout params but not attached; addChip attaches it.
     */
    protected open fun createChip(): Chip {
        val layout = R.layout.filter_chip
        return LayoutInflater.from(context)
            .inflate(layout, this, false) as Chip
    }
}
