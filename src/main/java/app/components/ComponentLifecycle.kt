package app.components

/**
 * A component that is set up once, by its initializer, after the product has registered it.
 */
interface ComponentLifecycle : Component {
    fun initialize()
}
