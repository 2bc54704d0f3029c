/*
 * Shows a screen of filter widgets driven by an activity-scoped view model, and sends user input
 * back to it as actions. onCreate reads the filter id and dispatches Initialize. onViewCreated
 * waits for the first state that carries data and builds one widget per item through the
 * registry's factory. Each widget's changes are dispatched with its position, and every later
 * state updates the apply button and restores active widgets. A state with shouldClose finishes
 * the activity.
 */
package app.filter

import analytics.ScreenViewEvent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.extensions.getAppComponent2
import app.extensions.getScreenComponent2
import app.schedule.di.R
import app.screenview.ScreenViewTracker
import app.strings.filters.FilterStrings
import app.ui.style.FilterStyle
import app.ui2.hide
import app.ui2.show
import app.util.FontManager
import com.pritelor.core.model.Product
import com.pritelor.library.feature.schedule.view.BaseScheduleFragment
import com.jakewharton.rxbinding2.view.clicks
import com.selbero.azimov.model.Theme
import com.selbero.azimov.view.emptyview.EmptyView
import filter.action.FilterAction
import app.filters.FilterRegistryComponent
import app.filter.registry.FilterRegistry
import filterdata.FilterData
import filterstate.FilterEffect
import filterstate.FilterViewState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import schedule.config.DefaultScheduleConfig
import schedule.config.ScheduleConfig
import java.util.concurrent.TimeUnit

open class FilterFragment :
    BaseScheduleFragment<FilterData, FilterAction, FilterViewState, FilterEffect>() {

    protected open lateinit var applyButton: Button
    protected open lateinit var constraintContainer: ConstraintLayout
    protected open lateinit var linearLayout: LinearLayout
    protected open var filterWidgets: List<FilterWidget>? = null

    protected open var filterId: String? = null
    /**
     * Starts true, and only onPause changes it, setting it to false. From then on, each onStart
     * rebinds the existing widgets.
     */
    protected open var pendingRender = true
    protected open lateinit var semantics: FilterStrings

    /**
     * Resolved on first access from the app component. It supplies both the widget factory and the
     * strings for filterId.
     */
    protected open val filterSettings: FilterRegistry by lazy {
        Product.getInstance().getAppComponent2(FilterRegistryComponent::class).filterRegistry()
    }

    protected open val coreService: ScreenComponent by lazy {
        Product.getInstance().getScreenComponent2(ScreenComponent::class)
    }

    /**
     * Lazy because it needs requireContext(), so it must first be read while the fragment is
     * attached.
     */
    protected open val theme: FilterStyle by lazy { coreService.createStyle(requireContext()) }
    protected open val style: ScheduleConfig by lazy { DefaultScheduleConfig() }

    /**
     * Scoped to the activity, so the same instance and its state outlive this fragment's view.
     */
    open val viewModel: FilterViewModel by lazy {
        ViewModelProvider(requireActivity(), coreService.viewModelFactory).get(FilterViewModel::class.java)
    }

    private fun onSelectionChanged(position: Int, value: Any) {
        viewModel.dispatch(FilterAction.Update(position, value))
    }

    private fun onStateChanged(position: Int, state: Any) {
        viewModel.dispatch(FilterAction.UpdateState(position, state))
    }

    private fun onApplyClicked(unused: Unit) {
        viewModel.dispatch(FilterAction.ReloadAction)
    }

    private fun onClearClicked(view: View) {
        viewModel.dispatch(FilterAction.DismissAction)
    }

    private fun hasData(state: FilterViewState): Boolean = state.data != null
    private fun extractData(state: FilterViewState): FilterData? = state.data

    /**
     * A widget's index in filterWidgets becomes its position, which matches the item position only
     * when the factory built a widget for every item. Bursts within 50 ms collapse to the last
     * value. debounce emits on the computation scheduler, so dispatch runs off the main thread.
     */
    protected open fun bindFilterWidgets() {
        filterWidgets?.forEachIndexed { index, filterView ->
            disposables += filterView.selectionOutput
                .debounce(50L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe { onSelectionChanged(index, it) }

            // stateOutput is optional. Widgets that keep the null default get no state
            // subscription, and a disposable is added only when a subscription is made.
            filterView.stateOutput
                ?.debounce(50L, TimeUnit.MILLISECONDS)
                ?.subscribeOn(Schedulers.io())
                ?.subscribe { onStateChanged(index, it) }
                ?.let { disposables += it }
        }
    }

    protected open fun trackScreenView() {
        nav?.let { nav ->
            ScreenViewTracker.trackScreenView(
                ScreenViewEvent(nav, supportActionBar?.title.toString())
            )
        }
    }

    /**
     * The layout must contain ev_filters; if that view is missing, the !! throws a
     * NullPointerException.
     */
    override fun createEmptyView(view: View): EmptyView = view.findViewById(R.id.ev_filters)!!

    override fun renderError(e: Throwable?) {
        super.renderError(e)
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE
    }

    /**
     * Unlike renderError, this also removes the widget views from the list.
     */
    override fun clearContent() {
        super.clearContent()
        applyButton.visibility = View.GONE
        linearLayout.visibility = View.GONE
        linearLayout.removeAllViews()
    }

    /**
     * Adds widgets in item order, seeding each with the item's key, initial value, extra data and
     * saved state. Items whose type the factory rejects are skipped. Binding comes last, so the
     * subscriptions see the final widget list.
     */
    protected open fun renderFilters(filterData: FilterData) {
        linearLayout.removeAllViews()

        val createdWidgets = filterData.items.mapNotNull { item ->
            val factory = filterSettings.getFactory(filterId)
            val widgetType = item.filterType
            val widget = factory.create(widgetType, requireContext())

            widget?.apply {
                setup(item.key, semantics, theme, item.value, item.extra, style)
                restoreState(item.state)
                linearLayout.addView(view)
            }
        }

        filterWidgets = createdWidgets
        emptyView.setState(0)
        emptyView.setState(8)
        applyButton.show()
        linearLayout.show()
        linearLayout.setBackgroundColor(theme.getLabelColor())
        constraintContainer.setBackgroundColor(theme.getLabelColor())
        bindFilterWidgets()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id must be read before Initialize and createStrings, because both take it. semantics
        // must be set here, since onCreateOptionsMenu and onViewCreated read it.
        filterId = nav?.getParam("filter_id")
        viewModel.dispatch(FilterAction.Initialize(filterId))
        semantics = filterSettings.createStrings(filterId)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.filter_menu, menu)

        // The action view of the menu_item_apply entry acts as the reset control: a click on it
        // dispatches DismissAction.
        val resetMenuItem = menu.findItem(R.id.menu_item_apply)
        val resetTextView = resetMenuItem.actionView as TextView
        resetTextView.setOnClickListener(::onClearClicked)
        resetTextView.text = semantics.resetText
        resetTextView.setTextColor(theme.getSelectedTextColor())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_filter, container, false)
        constraintContainer = layout.findViewById(R.id.cl_filter_container)!!
        linearLayout = layout.findViewById(R.id.ll_filter_list)!!
        applyButton = layout.findViewById(R.id.btn_apply)!!
        return layout
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            requireActivity().finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        pendingRender = false
    }

    override fun onResume() {
        super.onResume()
        trackScreenView()
    }

    override fun onStart() {
        super.onStart()

        // Every state, including those without data, goes to handleState on the main thread.
        // Errors go to renderError.
        disposables += viewModel.filterViewState
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = this::renderError, onNext = { state -> handleState(state) })

        // Clicks are handed to the computation scheduler, so ReloadAction is dispatched off the
        // main thread.
        disposables += applyButton.clicks()
            .observeOn(Schedulers.computation())
            .subscribe(::onApplyClicked)

        // On the first start the widgets are bound once the filters have been rendered
        if (!pendingRender) {
            bindFilterWidgets()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            // The back arrow is tinted with the style's background colour, the same colour that is
            // later applied over the whole title.
            val backIcon = resources.getDrawable(R.drawable.ic_back, null)
            backIcon.setTint(theme.getBackgroundColor())
            actionBar.setHomeAsUpIndicator(backIcon)
            actionBar.setBackgroundDrawable(ColorDrawable(Theme.getColor(context, R.color.primary)))
        }

        activity?.window?.let { window ->
            window.statusBarColor = Theme.getColor(context, R.color.statusBar)
        }

        EmptyView.Builder.forView(emptyView)
            .setState2(-1)
            .setTitle(semantics.emptyViewErrorTitle)
            .setMessage(semantics.viewErrorSubtitle)
            .build()

        supportActionBar?.let { actionBar ->
            val title = FontManager.getInstance(requireContext()).applyFontSpan(
                semantics.filtersTitle,
                resources.getInteger(R.integer.max_lines)
            )
            title.setSpan(ForegroundColorSpan(theme.getBackgroundColor()), 0, title.length, 0)
            actionBar.title = title
        }

        // Renders the widgets only once. Only the first state with non-null data is taken, so
        // later states never rebuild the list. If the stream completes without any data,
        // firstOrError passes a NoSuchElementException to renderError.
        disposables += viewModel.filterViewState
            .subscribeOn(Schedulers.computation())
            .filter(this::hasData)
            .take(1)
            .map(this::extractData)
            .cast(FilterData::class.java)
            .firstOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::renderFilters, this::renderError)
    }

    override fun renderState(viewState: FilterViewState) {
        // For button text, take totalCount 5: selectedCount 5 gives the apply-all text, 0 gives
        // the apply-none text, and 2 gives the count text. When both counts are 0, the first
        // branch wins. The button is enabled only when at least one item is selected.
        viewState.data?.let { filterData ->
            applyButton.text = when {
                filterData.totalCount == filterData.selectedCount -> semantics.applyAllButtonText
                filterData.selectedCount == 0 -> semantics.applyNoneButtonText
                else -> semantics.getSelectedCountText(filterData.selectedCount)
            }

            applyButton.isEnabled = filterData.selectedCount > 0

            // Widgets are resynced only when some item is active. Otherwise they keep the state
            // they already show.
            if (filterData.items.any { it.isActive }) {
                syncWidgets(filterData)
            }

            if (filterData.selectedCount != 0) {
                applyButton.setBackgroundColor(theme.getBorderColor())
            } else {
                applyButton.setBackgroundColor(theme.getDisabledColor())
            }
        }

        // Runs even when the state has no data, so every state shows the list and the button and
        // hides the empty view.
        applyButton.show()
        linearLayout.show()
        emptyView.hide()

        if (viewState.shouldClose) {
            requireActivity().finish()
        }
    }

    /**
     * Pairs widgets with items by position and stops at the end of the shorter list. Only active
     * items push their state back into their widget.
     */
    protected open fun syncWidgets(filterData: FilterData) {
        filterWidgets?.let { widgets ->
            widgets.asSequence()
                .zip(filterData.items.asSequence())
                .forEach { (widget, item) ->
                    if (item.isActive) {
                        widget.restoreState(item.state)
                    }
                }
        }
    }
}
