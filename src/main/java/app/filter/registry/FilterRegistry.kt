package app.filter.registry

import app.filter.DefaultFilterWidgetFactory
import app.filter.FilterWidgetFactory
import app.strings.filters.FilterStrings
import com.pritelor.library.feature.schedule.filters.SessionFiltersHandler
import com.pritelor.library.feature.schedule.filters.SessionFiltersUseCase

/**
 * The filters of the product by key: the use case that holds each one's state, and the handler
 * that tells how the filter screen shows it.
 */
open class FilterRegistry {
    private val useCases = mutableMapOf<String, () -> SessionFiltersUseCase>()
    private val handlers = mutableMapOf<String, SessionFiltersHandler>()

    fun register(key: String, provider: () -> SessionFiltersUseCase) {
        useCases[key] = provider
    }

    fun registerHandler(key: String, handler: SessionFiltersHandler) {
        handlers[key] = handler
    }

    open fun getUseCase(key: String): SessionFiltersUseCase? = useCases[key]?.invoke()

    /**
     * The menu titles of the filter: with and without a filter applied.
     */
    open fun getFilter(key: String): FilterInfo = FilterInfo(strings.menuItemTextApplied, strings.menuItemTextNotApplied)

    open fun getFactory(key: String?): FilterWidgetFactory =
        key?.let { handlers[it] }?.widgetFactory() ?: DefaultFilterWidgetFactory()

    open fun createStrings(key: String?): FilterStrings = strings

    private val strings = FilterStrings()

    /**
     * The titles a filter's menu item shows.
     */
    data class FilterInfo(val appliedTitle: String, val defaultTitle: String)
}
