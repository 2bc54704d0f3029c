package com.pritelor.library.feature.schedule.filters

import app.filter.DefaultFilterWidgetFactory
import app.filter.FilterWidgetFactory

/**
 * How the filter screen shows the schedule's session filter: with the default widgets.
 */
open class SessionFiltersHandler {
    open fun widgetFactory(): FilterWidgetFactory = DefaultFilterWidgetFactory()
}
