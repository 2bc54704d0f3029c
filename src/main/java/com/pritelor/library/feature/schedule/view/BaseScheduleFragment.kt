package com.pritelor.library.feature.schedule.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import app.events2.Nav
import app.fragments.BaseFragment
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the schedule's view-model screens (D: the data, I: the intents, S: the state, PS: its
 * reducer): the state view that shows loading and errors, and the subscriptions of one start.
 */
abstract class BaseScheduleFragment<D, I, S, PS> : BaseFragment() {

    /** Subscriptions of the view; cleared when the view goes. */
    protected open val disposables: CompositeDisposable = CompositeDisposable()

    private val lifecycleDisposables = CompositeDisposable()

    /** The state view (loading, empty, error) of the screen's layout. */
    protected lateinit var emptyView: EmptyView

    protected val nav: Nav?
        get() = navigation

    protected val supportActionBar: ActionBar?
        get() = actionBarCompat

    /** Subscriptions of one start; cleared when the fragment stops. */
    fun getLifecycleDisposables(): CompositeDisposable = lifecycleDisposables

    fun getStateView(): EmptyView = emptyView

    /** Finds the state view in the screen's layout. */
    protected abstract fun createEmptyView(view: View): EmptyView

    protected abstract fun renderState(viewState: S)

    /** Renders a state of the view model. */
    protected open fun handleState(state: S) {
        renderState(state)
    }

    /** Shows the error view (or the empty view when the layout has none) in place of the content. */
    protected open fun renderError(e: Throwable?) {
        emptyView.setState(if (emptyView.getViewAt(-1) != null) -1 else 0)
        emptyView.visibility = View.VISIBLE
    }

    /** Shows the loading view in place of the content. */
    protected open fun clearContent() {
        emptyView.setState(1)
        emptyView.visibility = View.VISIBLE
    }

    protected open fun clearContentOnRetry() {
        clearContent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = createEmptyView(view)
        // loading until the first state; the subclass's views are not bound yet
        emptyView.setState(1)
    }

    override fun onStop() {
        lifecycleDisposables.clear()
        super.onStop()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}
