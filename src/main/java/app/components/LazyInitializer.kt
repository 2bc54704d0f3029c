package app.components

/**
 * An initializer that the product runs late: once access is unlocked, after the eager ones.
 */
interface LazyInitializer<T> : Initializer<T>
