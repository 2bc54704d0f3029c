/*
 * A reducer turns the previous state into the next one, applied by BaseViewModel's scan.
 */
package app.viewmodel

abstract class StateReducer<S> {
    abstract fun reduce(state: S): S
}
