package app.components

/**
 * An initializer that sets up its component when it runs.
 */
abstract class ComponentSetup<T> : Initializer<T> {
    private var target: T? = null

    override fun setTarget(target: T) {
        this.target = target
    }

    override fun run() {
        target?.let { setup(it) }
    }

    abstract fun setup(component: T)
}
