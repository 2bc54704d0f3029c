/*
 * Tests BaseViewModel's fold of intents into state with a minimal counter. Each Add intent is
 * mapped to an Adding reducer that adds its amount to the current Count. The IO scheduler is
 * swapped for trampoline so that work scheduled on it runs on the test thread.
 */
package app.viewmodel

import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class BaseViewModelTest {

    /**
     * The state holds a single number. Add is the only intent, and Adding is the reducer built
     * from it.
     */
    private data class Count(val value: Int) : ViewState
    private data class Add(val amount: Int) : ViewIntent
    private class Adding(private val amount: Int) : StateReducer<Count>() {
        override fun reduce(state: Count) = Count(state.value + amount)
    }

    /**
     * Seeded at 10 with an initial Add(1), so the first state observed is 11.
     */
    private class Counter : BaseViewModel<Add, Count, Adding>() {
        override val initialState = Count(10)
        override val initialIntent = Add(1)
        override fun processIntent(intent: Add): Observable<Adding> = Observable.just(Adding(intent.amount))
    }

    @Before
    fun runOnTheCallingThread() {
        // With trampoline, anything scheduled on Schedulers.io() runs synchronously, so the values
        // can be checked right after dispatch.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun reset() {
        // Resets the global RxJava hooks so the trampoline swap does not leak into other tests.
        RxJavaPlugins.reset()
    }

    @Test
    fun eachIntentIsFoldedIntoTheStateStartingFromTheInitialIntent() {
        val counter = Counter()
        val states = counter.states.test()

        // 11 + 5 gives the second state, 16, which is also the current value read below.
        counter.dispatch(Add(5))

        // The seed is folded with the initial intent before anyone subscribes.
        states.assertValues(Count(11), Count(16))
        assertEquals(Count(16), counter.states.value)
    }
}
