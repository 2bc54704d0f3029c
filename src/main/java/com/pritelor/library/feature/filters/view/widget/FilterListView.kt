/*
 * Builds a list of filters in which items without children become checkable text rows and items
 * with children become expandable chip groups. It reports the checked keys of both kinds together.
 * setup checks the inputs, inflates the sequence layout and its title, then calls createLeafItem
 * or createExpandableItem for each top-level item; both register their checkables in the shared
 * checkMap by key. Row clicks and chip selection changes call notifySelectionChanged, which
 * publishes every checked key on selectionOutput. Expansion changes pass through stateSubject and
 * are folded into a map from item key to expanded state for stateOutput, the same shape setup
 * accepts as stateData.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import app.filter.FilterWidget
import app.strings.filters.FilterStrings
import app.ui.style.FilterStyle
import app.util.FontManager
import com.pritelor.library.R
import com.pritelor.library.feature.filters.domain.FilterTreeItem
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import schedule.config.ScheduleConfig

/**
 * A [LinearLayout] that lists filter items: leaf items as checkable rows,
 * items with children as expandable chip groups.
 */
open class FilterListView @JvmOverloads constructor(
		context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), FilterWidget {

	override lateinit var selectionOutput: Observable<Any>

	override var stateOutput: Observable<Any>? = null

	protected open val selectionChangedSubject = PublishSubject.create<List<String>>()

	/**
	 * A map of leafItem-keys to their [Checkable] view.
	 */
	protected open val checkMap = mutableMapOf<String, Checkable>()
	/**
	 * Holds the chip-group selection subscriptions made in createExpandableItem; setup clears it
	 * at the start of each call.
	 */
	protected open val disposables = CompositeDisposable()
	protected val materialContext: Context = ContextThemeWrapper(context, R.style.FilterMaterialTheme)
	protected open lateinit var theme: FilterStyle
	/**
	 * The row container from the inflated layout; leaf rows are inflated against it and every
	 * built item is added to it.
	 */
	protected open lateinit var filterLayout: LinearLayout
	protected open lateinit var semantics: FilterStrings

	/**
	 * A subject to output a [Pair] of an expandable item's key and its expanded state.
	 */
	protected open val stateSubject = PublishSubject.create<Pair<String, Boolean>>()


	/**
	 * Works on leaf rows and chips alike, since both are stored in checkMap; keys of parent items
	 * are never in the map, so they have no effect.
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

	/**
	 * The casts of sourceData and stateData below are unchecked, so they rely on the element
	 * checks made first.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun setup(title: String, semantics: FilterStrings, theme: FilterStyle, sourceData: Any, stateData: Any?, config: ScheduleConfig) {
		disposables.clear()

		if (sourceData !is List<*> || !sourceData.all { it is FilterTreeItem }) {
			return
		} else if (stateData != null) {
			if (stateData !is Map<*, *>) return
			if (!stateData.keys.all { it is String }) return
			if (!stateData.values.all { it is Boolean }) return
		}

		this.theme = theme
		this.semantics = semantics

		val inflater = LayoutInflater.from(context)
		// root
		inflater.inflate(R.layout.library_view_sequence, this, true)

		/* default filter buttons */
		filterLayout = findViewById<LinearLayout>(R.id.ll_check_list)!!
		// The title view is optional in the layout; when it is absent the title and its colors are
		// skipped.
		val titleTextView = findViewById<TextView>(R.id.sequenceTitleTextView)
		if (titleTextView != null) {
			titleTextView.text = title
			titleTextView.setTextColor(theme.getStrokeWidth())
			titleTextView.setBackgroundColor(theme.getFixedHeight())
		}

		// data check
		sourceData as List<FilterTreeItem>

		// if empty, dont inflate any filters
		if (sourceData.isEmpty()) {
			// With no items, no rows are built and stateOutput stays as it was.
			selectionOutput = Observable.empty<Any>()
			visibility = View.GONE
			return
		}

		// output
		selectionOutput = selectionChangedSubject.cast(Any::class.java)

		// A missing state becomes an empty map. Example: the seed {a=true} is emitted first;
		// collapsing a then expanding b emits {a=false} and then {a=false, b=true}, because a
		// later entry with the same key replaces the earlier one.
		val castedStateData = stateData as? Map<String, Boolean> ?: mapOf()
		// merge each expansion change into the map of expanded states
		stateOutput = stateSubject.scan(castedStateData) { previousState, stateUpdate -> previousState + mapOf(stateUpdate) }.cast(Any::class.java)

		// restore state
		for (item in sourceData) {
			// A parent's own key is never checkable; only its children get chips, and the saved
			// expanded flag defaults to collapsed.
			val view = when {
				item.children.isNotEmpty() -> {
					createExpandableItem(item, castedStateData[item.key] ?: false)
				}
				else -> {
					createLeafItem(item, inflater)
				}
			}
			filterLayout.addView(view)
		}
	}

	override val view: View
		get() = this


	/**
	 * Publishes first, then shows this group's checked count, which covers only its own chips and
	 * not the whole list.
	 */
	private fun updateCount(
			view: ExpandableView,
			chipGroup: SelectionChipGroup,
			o: Any
	) {
		notifySelectionChanged()
		view.setCount(chipGroup.checkedCount)
	}

	/**
	 * Keys follow creation order of rows and chips; keys repeated across groups collapse into one
	 * entry.
	 */
	protected open fun notifySelectionChanged() {
		val checkedChips = checkMap.filterValues { it.isChecked }
		val checkedItems = checkedChips.map { it.key }
		selectionChangedSubject.onNext(checkedItems)
	}

	/**
	 * The row is toggled before publishing so the published list includes its new state.
	 */
	private fun toggleChecked(checkedTextView: CheckedTextView, filterListView: FilterListView, unit: Unit) {
		checkedTextView.toggle()
		filterListView.notifySelectionChanged()
	}

	/**
	 * Returns null only if inflation yields null, and then the row is not registered in checkMap.
	 */
	protected open fun createLeafItem(treeItem: FilterTreeItem, inflater: LayoutInflater): View? {
		val rootView = inflater.inflate(R.layout.library_view_sequence_child, filterLayout, false)
				?: return null
		val checkedTextView = rootView.findViewById<CheckedTextView>(R.id.childText)!!
		checkedTextView.setCheckMarkDrawable(theme.createCheckDrawable(checkedTextView.context))
		checkedTextView.text = treeItem.title
		FontManager.getInstance(checkedTextView.context).applyToView(checkedTextView)

		// This click subscription is not added to disposables, so clearing them does not stop it.
		RxView.clicks(rootView)
				.map { Unit }
				.subscribe { toggleChecked(checkedTextView, this, it) }

		checkMap[treeItem.key] = checkedTextView
		return rootView
	}

	/**
	 * addInitialState is the starting expanded flag, read from the restored state map.
	 */
	protected open fun createExpandableItem(treeItem: FilterTreeItem, addInitialState: Boolean): View {
		val filterChipGroup = SelectionChipGroup(materialContext)
		filterChipGroup.theme = theme

		for (childItem in treeItem.children) {
			val chip = filterChipGroup.addChip(childItem.key, childItem.title)
			checkMap[childItem.key] = chip
		}

		// Built in code rather than inflated, with semantics passed to the constructor.
		val expandableView = ExpandableView(context, null, 0, semantics)
		expandableView.setChipGroup(filterChipGroup)
		expandableView.setExpanderClosedColor(theme.getBorderColor())
		expandableView.setExpanderOpenColor(theme.getUncheckedTextColor())
		expandableView.setCountTextColor(theme.getTintColorLight())
		expandableView.titleText.text = treeItem.title
		expandableView.setExpanded(addInitialState)
		// Tags each change with the parent key so the scan in setup can merge it into the state
		// map.
		expandableView.setOnExpansionListener { newState -> stateSubject.onNext(treeItem.key to newState) }

		disposables += filterChipGroup.selectionOutput.subscribe { updateCount(expandableView, filterChipGroup, it) }
		return expandableView
	}
}
