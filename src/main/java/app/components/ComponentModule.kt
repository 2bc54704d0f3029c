package app.components

/**
 * A component that registers its routes each time the product starts (Product resets every
 * registered component on start).
 */
interface ComponentModule : Component {
    fun registerRoutes()

    override fun reset() {
        registerRoutes()
    }
}
