package components

import app.components.LazyInitializer

/**
 * A late initializer of a component: once the product points it at its component and runs it,
 * it sets the component up.
 */
abstract class ComponentLazyInit<T> : LazyInitializer<T> {

    private var target: T? = null

    override fun setTarget(target: T) {
        this.target = target
    }

    override fun run() {
        target?.let { onComponentReady(it) }
    }

    abstract fun onComponentReady(component: T)
}
