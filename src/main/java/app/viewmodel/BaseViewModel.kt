package app.viewmodel

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONException

/**
 * A generic ViewModel to handle a ViewState and apply events
 * to the [initialState] using the [processIntent] function.
 */
abstract class BaseViewModel<I: ViewIntent, S: ViewState, PS: StateReducer<S>>: ViewModel() {

    protected open val intents: BehaviorSubject<I> = BehaviorSubject.create()

    /**
     * Lazy, so the subclass's abstract initialState and initialIntent are only read after
     * construction has finished.
     */
    val states: BehaviorSubject<S> by lazy {
        val states = BehaviorSubject.create<S>()

        // start with the initial intent and fold every reducer into the current state
        intents
            .startWith(initialIntent)
            .flatMap { processIntent(it) }
            .scan(initialState) { previousState, currentState -> currentState.reduce(previousState) }
            .subscribeOn(Schedulers.io())
            .subscribe(states)

        states
    }

    fun dispatch(intent: I) = intents.onNext(intent)

    /**
     * Seeds the fold, so the first reducer receives it as the previous state.
     */
    protected abstract val initialState: S

    protected abstract val initialIntent: I

    @Throws(JSONException::class)
    protected abstract fun processIntent(intent: I): Observable<PS>
}
