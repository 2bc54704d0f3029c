/*
 * Maps each filter type to a new widget view built with the given context. TimeRange, Checklist
 * and Group get widgets, and any other type yields null, which the caller then skips.
 */
package app.filter

import android.content.Context
import com.pritelor.library.feature.filters.view.widget.FilterGroupView
import com.pritelor.library.feature.filters.view.widget.FilterListView
import com.pritelor.library.feature.filters.view.widget.TimeRangeFilterView
import filtertype.FilterType

open class DefaultFilterWidgetFactory : FilterWidgetFactory {
    override fun create(filterType: FilterType, context: Context): FilterWidget? {
        return when (filterType) {
            FilterType.TimeRange -> TimeRangeFilterView(context)
            FilterType.Checklist -> FilterListView(context)
            FilterType.Group -> FilterGroupView(context)
            else -> null
        }
    }
}
