/*
 * Supplies the filter screen's text. Each property looks up its string through Settings by a key
 * paired with a string resource id. Every property re-reads its string on each access, so nothing
 * is cached here. The three count methods use Android plural resources: they pick the plural form
 * for count and insert count as the format argument. The class and each member are open and can be
 * overridden one by one.
 */
package app.strings.filters

import app.res.Settings
import app.schedule.di.R
import com.selbero.azimov.Controller

open class FilterStrings {

	/**
	 * The key and the resource id are passed together on every read, because the getter recomputes
	 * each time.
	 */
	open val filtersTitle: String
		get() = Settings.requireString("SEMANTICS_filters_title", R.string.filters_title)

	open val applyAllButtonText: String
		get() = Settings.requireString("SEMANTICS_filters_apply_button_text_all", R.string.filters_apply_button_text_all)

	open val applyNoneButtonText: String
		get() = Settings.requireString("SEMANTICS_filters_apply_button_text_none", R.string.filters_apply_button_text_none)

	open val collapseDescription: String
		get() = Settings.requireString("SEMANTICS_filters_collapse_description", R.string.filters_collapse_description)

	open val collapsedDescription: String
		get() = Settings.requireString("SEMANTICS_filters_collapsed_description", R.string.filters_collapsed_description)

	/**
	 * These three methods get the context from Controller at call time. For example, count 1 and
	 * count 5 each select their own plural form from filters_count, and each is formatted with the
	 * number itself.
	 */
	open fun getFilterCountText(count: Int): String =
		Controller.getContext().resources.getQuantityString(R.plurals.filters_count, count, count)

	open fun getSelectedCountText(count: Int): String =
		Controller.getContext().resources.getQuantityString(R.plurals.filters_selected_count, count, count)

	open fun getResultCountText(count: Int): String =
		Controller.getContext().resources.getQuantityString(R.plurals.filters_result_count, count, count)

	open val viewErrorSubtitle: String
		get() = Settings.requireString("SEMANTICS_filters_view_error_subtitle", R.string.filters_view_error_subtitle)

	open val emptyViewErrorTitle: String
		get() = Settings.requireString("SEMANTICS_filters_empty_view_error_title", R.string.filters_empty_view_error_title)

	open val expandDescription: String
		get() = Settings.requireString("SEMANTICS_filters_expand_description", R.string.filters_expand_description)

	open val expandedDescription: String
		get() = Settings.requireString("SEMANTICS_filters_expanded_description", R.string.filters_expanded_description)

	open val menuItemTextApplied: String
		get() = Settings.requireString("SEMANTICS_filters_menu_item_text_applied", R.string.filters_menu_item_text_applied)

	open val menuItemTextNotApplied: String
		get() = Settings.requireString("SEMANTICS_filters_menu_item_text_not_applied", R.string.filters_menu_item_text_not_applied)

	open val resetText: String
		get() = Settings.requireString("SEMANTICS_filters_reset", R.string.filters_reset)

	open val temporalFilterSubtitle: String
		get() = Settings.requireString("SEMANTICS_filters_temporal_filter_subtitle", R.string.filters_temporal_filter_subtitle)

	/**
	 * Like the other properties, this text is read afresh from its own key on every access.
	 */
	open val temporalFilterTimezone: String
		get() = Settings.requireString("SEMANTICS_filters_temporal_filter_timezone", R.string.filters_temporal_filter_timezone)
}
