package app.components

/**
 * Sets up a component or provider once it exists: it is pointed at its target, then run.
 */
interface Initializer<T> : Runnable {
    fun setTarget(target: T)
}
