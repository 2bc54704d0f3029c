package app.components

/**
 * An initializer that initializes its component when it runs.
 */
abstract class ComponentInitializer<T> : Initializer<T> {
    private var target: T? = null

    override fun setTarget(target: T) {
        this.target = target
    }

    override fun run() {
        target?.let { initialize(it) }
    }

    abstract fun initialize(component: T)
}
