/*
 * Subscribes to the view model's state stream while the fragment is started and passes each state
 * to the subclass on the main thread. The subscription is made in onStart and cleared in onStop,
 * so states are delivered only between those two callbacks.
 */
package contact.request

import app.fragments.BaseFragment
import app.viewmodel.BaseViewModel
import app.viewmodel.StateReducer
import app.viewmodel.ViewState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import app.viewmodel.ViewIntent

abstract class BaseStateFragment<VM, I : ViewIntent, S : ViewState, PS : StateReducer<S>> : BaseFragment() {

    private var disposables = CompositeDisposable()

    abstract fun getPresenter(): BaseViewModel<I, S, PS>

    override fun onStart() {
        super.onStart()

        getDisposables() += getPresenter().states
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state -> onViewStateChanged(state) }
    }

    override fun onStop() {
        // clear() disposes the current subscription but keeps the container usable, so the next
        // onStart can add a new one.
        getDisposables().clear()
        super.onStop()
    }

    abstract fun onViewStateChanged(state: S)

    protected open fun getDisposables(): CompositeDisposable {
        return disposables
    }
}
