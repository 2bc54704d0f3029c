/*
 * Builds a widget for a filter type, or returns null if the type is unsupported.
 */
package app.filter

import android.content.Context
import filtertype.FilterType

interface FilterWidgetFactory {
    fun create(filterType: FilterType, context: Context): FilterWidget?
}
