/*
 * Builds one expandable chip group from a flat list of filter items and reports which item keys
 * are checked. setup checks the inputs, inflates the group layout, and creates one chip per item,
 * recording each chip in checkMap by key. It also wires the expander so each expansion change is
 * emitted on stateOutput as a Boolean. Chip selection changes trigger notifySelectionChanged,
 * which publishes the checked keys on selectionOutput and refreshes the count on the expander.
 * restoreState re-checks chips from a list of keys and publishes in the same way.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import app.filter.FilterWidget
import app.strings.filters.FilterStrings
import app.ui.style.FilterStyle
import com.pritelor.library.R
import com.pritelor.library.feature.filters.domain.FilterTreeItem
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import schedule.config.ScheduleConfig

/**
 * A [FrameLayout] that shows filter items as chips inside a single expandable group.
 */
open class FilterGroupView @JvmOverloads constructor(
		context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), FilterWidget {

	/**
	 * Only setup assigns this: an empty observable when there are no items, otherwise the
	 * selection subject cast to Any.
	 */
	override lateinit var selectionOutput: Observable<Any>

	override var stateOutput: Observable<Any>? = null

	/**
	 * Each emission is the full list of checked keys, not a change; as a PublishSubject it does
	 * not replay earlier lists to late subscribers.
	 */
	protected open val selectionChangedSubject = PublishSubject.create<List<String>>()
	protected open val disposables = CompositeDisposable()
	/**
	 * A duplicate key in sourceData overwrites the earlier chip here, so only the last chip with
	 * that key is tracked.
	 */
	protected open val checkMap = mutableMapOf<String, Checkable>()
	protected val materialContext: Context = ContextThemeWrapper(context, R.style.FilterMaterialTheme)
	protected open val stateSubject = PublishSubject.create<Boolean>()

	protected open lateinit var theme: FilterStyle
	protected open lateinit var semantics: FilterStrings


	/**
	 * Input that is not a list of strings is ignored. Example: with chips a, b and c and newValue
	 * ["b"], a and c are unchecked, b is checked, and ["b"] is published even when nothing
	 * changed.
	 */
	override fun restoreState(newValue: Any) {
		if (newValue is List<*> && newValue.all { it is String }) {
			@Suppress("UNCHECKED_CAST")
			newValue as List<String>
			for ((key, value) in checkMap.entries) {
				val shouldBeChecked = newValue.contains(key)
				if (shouldBeChecked != value.isChecked) {
					value.isChecked = shouldBeChecked
				}
			}

			// publish the new selection
			notifySelectionChanged()
		}
	}

	override fun setup(
			title: String,
			semantics: FilterStrings,
			theme: FilterStyle,
			sourceData: Any,
			stateData: Any?,
			config: ScheduleConfig
	) {
		// Drops subscriptions from an earlier setup so an old chip group no longer updates the
		// count.
		disposables.clear()

		// Invalid source or state types make setup return silently without assigning any output.
		if (sourceData !is List<*> || !sourceData.all { it is FilterTreeItem }) {
			return
		} else if (stateData != null && stateData !is Boolean) {
			return
		}

		this.theme = theme
		this.semantics = semantics

		val inflater = LayoutInflater.from(context)
		// root
		val rootGroupView = inflater.inflate(R.layout.library_view_group, this, false)

		// data check
		sourceData as List<FilterTreeItem>
		// if nothing to display, hide the view
		if (sourceData.isEmpty()) {
			selectionOutput = Observable.empty<Any>()
			visibility = View.GONE
			return
		}

		// output
		selectionOutput = selectionChangedSubject.cast(Any::class.java)
		stateOutput = stateSubject.cast(Any::class.java)

		// restore state
		val castedStateData = stateData as? Boolean ?: false
		// Chips are built with the material-themed context, not the view's own context.
		val filterChipGroup = SelectionChipGroup(materialContext)
		filterChipGroup.theme = this.theme

		for (item in sourceData) {
			val chip = filterChipGroup.addChip(item.key, item.title)
			checkMap[item.key] = chip
		}

		// from library_view_group
		val groupButtonView = rootGroupView.findViewById<ExpandableView>(R.id.groupButtonView)!!
		groupButtonView.setSemantics(semantics)
		groupButtonView.setChipGroup(filterChipGroup)
		groupButtonView.setExpanderClosedColor(theme.getBorderColor())
		groupButtonView.setExpanderOpenColor(theme.getUncheckedTextColor())
		groupButtonView.setCountTextColor(theme.getTintColorLight())
		groupButtonView.titleText.text = title
		// A null stateData gives false here, so the group starts collapsed.
		groupButtonView.setExpanded(castedStateData)
		groupButtonView.setOnExpansionListener { stateSubject.onNext(it) }

		// Each chip selection change republishes the checked keys and then shows the chip group's
		// checked count.
		disposables += filterChipGroup.selectionOutput.subscribe { updateCount(groupButtonView, filterChipGroup, it) }

		// The root is attached only after all wiring succeeds; another setup call adds a second
		// root.
		addView(rootGroupView)
	}

	override val view: View
		get() = this


	private fun updateCount(view: ExpandableView, chipGroup: SelectionChipGroup, o: Any) {
		notifySelectionChanged()
		view.setCount(chipGroup.checkedCount)
	}

	protected open fun notifySelectionChanged() {
		// Keys come out in insertion order, because mutableMapOf keeps insertion order.
		val checkedChips = checkMap.filterValues { it.isChecked }
		val checkedItems = checkedChips.map { it.key }
		selectionChangedSubject.onNext(checkedItems)
	}
}
