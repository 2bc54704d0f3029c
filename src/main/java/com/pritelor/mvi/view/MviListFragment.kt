package com.pritelor.mvi.view

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ui.ItemListAdapter
import app.fragments.BaseFragment
import app.viewmodel.BaseViewModel
import app.viewmodel.DataState
import app.viewmodel.StateReducer
import app.viewmodel.ViewIntent
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

/**
 * A list screen driven by a view model: it shows each state's items in its recycler view, the empty
 * view (state 0, or -1 after an error) when there are none, and the refresh spinner while loading;
 * a pull to refresh (when the list sits in a SwipeRefreshLayout) and a tapped row go to the subclass.
 */
abstract class MviListFragment<VM, I : ViewIntent, S : DataState<VM>, PS : StateReducer<S>> :
    BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    private val disposables = CompositeDisposable()
    private lateinit var adapter: ItemListAdapter<VM>
    private var emptyView: EmptyView? = null
    private var refreshLayout: SwipeRefreshLayout? = null

    abstract fun getViewModel(): BaseViewModel<I, S, PS>

    protected abstract fun setupEmptyView(view: View): EmptyView

    protected abstract fun findRecyclerView(view: View): RecyclerView

    /**
     * The user tapped the row at position.
     */
    protected abstract fun onPositionSelected(position: Int)

    fun getAdapter(): ItemListAdapter<VM> = adapter

    fun setAdapter(adapter: ItemListAdapter<VM>) {
        this.adapter = adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = findRecyclerView(view)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter
        // Does not consume the touch, so the row's own click listener still runs.
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                val child = rv.findChildViewUnder(e.x, e.y)
                if (e.action == MotionEvent.ACTION_UP && rv.scrollState == RecyclerView.SCROLL_STATE_IDLE && child != null) {
                    val position = rv.getChildAdapterPosition(child)
                    if (position != RecyclerView.NO_POSITION) {
                        onPositionSelected(position)
                    }
                }
                return false
            }
        })
        refreshLayout = recyclerView.parent as? SwipeRefreshLayout
        refreshLayout?.setOnRefreshListener(this)
        emptyView = setupEmptyView(view)
    }

    override fun onStart() {
        super.onStart()
        disposables += getViewModel().states
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state -> render(state) }
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    private fun render(state: S) {
        adapter.updateItems(state.data)
        refreshLayout?.isRefreshing = state.isLoading
        emptyView?.setState(if (state.error != null) -1 else 0)
        emptyView?.visibility = if (state.data.isEmpty() && !state.isLoading) View.VISIBLE else View.GONE
    }
}
