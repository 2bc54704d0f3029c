/*
 * Dialog fragment that renders view-model states on the main thread, but only while started:
 * states are subscribed in onStart, and the subscription is dropped in onStop.
 */
package app.core.ui

import androidx.fragment.app.DialogFragment
import app.viewmodel.BaseViewModel
import app.viewmodel.StateReducer
import app.viewmodel.ViewIntent
import app.viewmodel.ViewState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

abstract class ViewModelFragment<VM, I : ViewIntent, S : ViewState, PS: StateReducer<S>> : DialogFragment() {
    protected open val disposables = CompositeDisposable()

    abstract val viewModel: BaseViewModel<I, S, PS>

    override fun onStart() {
        super.onStart()

        // Render new state
        val subscription = viewModel.states
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                this.renderState(state)
            }
        disposables += subscription
    }

    override fun onStop() {
        // clear disposes the state subscription but keeps the container usable, so the next
        // onStart can add a new one.
        disposables.clear()
        super.onStop()
    }

    abstract fun renderState(state: S)
}
