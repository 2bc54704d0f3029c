package app.components

/**
 * An initializer that starts its component when it runs.
 */
abstract class BaseComponentStarter<T> : Initializer<T> {
    private var target: T? = null

    override fun setTarget(target: T) {
        this.target = target
    }

    override fun run() {
        target?.let { start(it) }
    }

    abstract fun start(component: T)
}
