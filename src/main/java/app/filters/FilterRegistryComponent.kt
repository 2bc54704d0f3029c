/*
 * Each filterRegistry call returns the one registry made with this component, unless overridden.
 */
package app.filters

import app.components.Component
import app.filter.registry.FilterRegistry

/**
 * Holds the product's filter registry.
 */
open class FilterRegistryComponent : Component {
    private val registry = FilterRegistry()

    open fun filterRegistry(): FilterRegistry = registry
}
