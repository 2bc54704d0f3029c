package app.viewmodel

import androidx.lifecycle.ViewModel
import org.json.JSONException
import viewintent.ViewIntent

/**
 * A generic ViewModel to handle a ViewState and apply events
 * to the [initialState] using the [processIntent] function.
 */
abstract class BaseViewModel<I: ViewIntent, S: ViewState, PS: StateReducer<S>>: ViewModel() {

    protected open val intents: pu.a_2<I> = pu.a_2.j1()

    /**
     * Lazy, so the subclass's abstract initialState and initialIntent are only read after
     * construction has finished.
     */
    val states: pu.a_2<S> by lazy {
        val states = pu.a_2.j1<S>()

        // start with the initial intent and fold every reducer into the current state
        intents
            .I0(initialIntent)
            .W { processIntent(it) }
            .C0(initialState) { previousState, currentState -> currentState.reduce(previousState) }
            .P0(ou.a_2.c())
            .b(states)

        states
    }

    fun dispatch(intent: I) = intents.onNext(intent)

    /**
     * Seeds the fold, so the first reducer receives it as the previous state.
     */
    protected abstract val initialState: S

    protected abstract val initialIntent: I

    @Throws(JSONException::class)
    protected abstract fun processIntent(intent: I): lt.r_2<PS>
}
