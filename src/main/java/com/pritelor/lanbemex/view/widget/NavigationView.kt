/*
 * Lets a user pick a start and a destination, shows the route's walking time and distance, and
 * then steps through the route's parts one page at a time. User actions are not applied here
 * directly. They are published as new NavigationViewModel values on navigationUpdateSubject, and
 * the host hands models back through setMapInfo. setMapInfo asks NavigationMapView to resolve the
 * route, then shows either the planning pane or the navigation pane. Tapping a place field emits
 * on selectionTargetSubject, and the chosen place comes back through handlePlaceResult. initialize
 * must run first, because it inflates the layout and assigns every lateinit view and dependency.
 */
package com.pritelor.lanbemex.view.widget

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import lanbemex.LanbeMexConfig
import com.pritelor.lanbemex.R
import com.hdm_i.dm.android.routing.MapRouteInfo
import com.hdm_i.dm.android.routing.Route
import com.hdm_i.dm.android.routing.Router
import com.selbero.azimov.model.Theme
import directions.NavigationDirectionFactory
import navigation.NavigationPlace
import navigation.NavigationState
import navigation.NavigationViewModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class NavigationView @kotlin.jvm.JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var navigationView: NavigationMapView
    private lateinit var rlPlanningArea: RelativeLayout
    private lateinit var rlNavigationArea: RelativeLayout
    private lateinit var tvTitle: TextView
    private lateinit var etFrom: EditText
    private lateinit var etTo: EditText
    private lateinit var tvInfo: TextView
    private lateinit var tvStart: TextView
    private lateinit var ivBack: ImageView
    private lateinit var ivTime: ImageView

    private lateinit var ivPreviousStep: ImageView
    private lateinit var ivNextStep: ImageView
    private lateinit var tvStepIndicator: TextView
    private lateinit var vpDirections: WrapContentHeightViewPager

    private lateinit var navigationDirectionFactory: NavigationDirectionFactory

    /**
     * Emits true when the destination field is tapped and false for the start field; the
     * subscriber decides how a place is picked.
     */
    private val selectionTargetSubject = PublishSubject.create<Boolean>()
    fun getSelectionTargetObservable(): Observable<Boolean> = selectionTargetSubject

    /**
     * Every state change the user asks for (re-plan, start, cancel, page change, new place) goes
     * out here; the widget redraws only when setMapInfo is called with a model.
     */
    private val navigationUpdateSubject = PublishSubject.create<NavigationViewModel>()
    fun getNavigationUpdateObservable(): Observable<NavigationViewModel> = navigationUpdateSubject

    private lateinit var config: LanbeMexConfig

    /**
     * Goes back to planning and keeps both current places, passing destination first as
     * handlePlaceResult does.
     */
    private fun resetPlanning() {
        navigationUpdateSubject.onNext(NavigationViewModel(navigationViewModel?.to, navigationViewModel?.from, NavigationState.PLANNING, shouldDrawRoute = true))
    }

    /**
     * The model shown last. showPlanningView always replaces it, showNavigation replaces it only
     * for a different navigation, and clearNavigation sets it to null. resetPlanning and
     * handlePlaceResult copy its places into the next model, so null here means neither place is
     * carried over.
     */
    var navigationViewModel: NavigationViewModel? = null

    /**
     * Builds one page per route part, with the instruction text and icon taken from the direction
     * factory for that part.
     */
    inner class DirectionsPagerAdapter(private val mapRouteInfo: MapRouteInfo) : PagerAdapter() {
        override fun getCount(): Int = mapRouteInfo.route.parts.size

        /**
         * instantiateItem returns the page layout itself as the page key, so identity comparison
         * is enough.
         */
        override fun isViewFromObject(view: View, obj: kotlin.Any): Boolean = view === obj

        override fun getPageTitle(position: Int): CharSequence? = ""

        override fun instantiateItem(collection: ViewGroup, position: Int): kotlin.Any {
            val inflater = LayoutInflater.from(context)
            val layout = inflater.inflate(R.layout.item_navigation_step, collection, false) as ViewGroup
            val tvInstructions = layout.findViewById<TextView>(R.id.tv_step_instructions)
            tvInstructions.setTextColor(Theme.getColor(context, R.color.direction_text))
            tvInstructions.setTextSize(Theme.getDimenWithDefault("navigation_directions_text_size", R.dimen.navigation_directions_text_size))
            val ivIcon = layout.findViewById<ImageView>(R.id.iv_direction_icon)
            // Each part is cast to Route.RoutePart before the factory reads it; showNavigation
            // does the same when drawing.
            tvInstructions.text = navigationDirectionFactory.getInstruction(mapRouteInfo.route.parts[position] as Route.RoutePart)
            ivIcon.setImageResource(navigationDirectionFactory.getIconResource(mapRouteInfo.route.parts[position] as Route.RoutePart))
            ivIcon.setColorFilter(Theme.getColor(context, R.color.direction_icon))
            collection.addView(layout)
            return layout
        }

        /**
         * The key is the page view, so removing it from the container disposes of the page.
         */
        override fun destroyItem(container: ViewGroup, position: kotlin.Int, view: kotlin.Any) {
            container.removeView(view as View)

        }
    }

    /**
     * Duration is length divided by config.walkingSpeed, then shown in bands: under 60, under
     * 3600, or more. For example, a quotient of 150 gives "2" minutes (150/60 = 2.5, truncated),
     * and 7300 gives "2" hours.
     */
    private fun showRouteInfo(info: MapRouteInfo) {
        val lengthInMeters = info.length
        val duration = lengthInMeters / config.walkingSpeed
        val formattedDuration = when {
            duration < 60 -> context.getString(R.string.duration_under_minute)
            duration < 3600 -> (duration / 60).toInt().toString().let { context.getString(R.string.duration_minutes, it) }
            else -> (duration / (3600)).toInt().toString().let { context.getString(R.string.duration_hours, it) }
        }
        val formattedDistance = navigationDirectionFactory.formatDistance(lengthInMeters)

        tvInfo.text = context.getString(R.string.duration_with_distance, formattedDuration, formattedDistance)
        ivTime.visibility = View.VISIBLE
    }

    /**
     * false marks the start field as the selection target, matching onToClicked's true.
     */
    private fun onFromClicked(view: View) = selectionTargetSubject.onNext(false)

    private fun onToClicked(view: View) = selectionTargetSubject.onNext(true)

    private fun onBackClicked(view: View) = resetPlanning()

    /**
     * A cancel request carries no places or step.
     */
    private fun onCloseClicked(view: View) = navigationUpdateSubject.onNext(NavigationViewModel(state = NavigationState.CANCEL))

    /**
     * viewModel is the model bound in setMapInfo, so Start uses the places from the most recent
     * call.
     */
    private fun onStartClicked(viewModel: NavigationViewModel, view: View) = startNavigation(viewModel)

    private fun showNavigation(viewModel: NavigationViewModel, info: MapRouteInfo) {
        rlPlanningArea.visibility = View.INVISIBLE
        rlNavigationArea.visibility = View.VISIBLE
        tvTitle.text = context.resources.getString(R.string.navigation_title)

        ivBack.visibility = View.VISIBLE
        ivPreviousStep.visibility = View.VISIBLE
        ivNextStep.visibility = View.VISIBLE
        tvStepIndicator.visibility = View.VISIBLE
        // The pager is only rebuilt when a different navigation is shown
        if (!viewModel.isSameNavigation(navigationViewModel)) {
            navigationViewModel = viewModel

            vpDirections.adapter = DirectionsPagerAdapter(info)
            vpDirections.setCurrentItem(viewModel.step, false)
            // Dropping earlier listeners leaves one listener, tied to this model's places.
            vpDirections.clearOnPageChangeListeners()
            vpDirections.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // A swipe or an arrow tap publishes NAVIGATE at the new position with drawing on.
                // The host's next setMapInfo call then updates the arrows and the indicator and
                // draws that part.
                override fun onPageSelected(position: Int) = navigationUpdateSubject.onNext(NavigationViewModel(viewModel.to, viewModel.from, NavigationState.NAVIGATE, position, true))
            })
            ivPreviousStep.setOnClickListener { onPreviousStepClicked(it) }
            ivNextStep.setOnClickListener { onNextStepClicked(it) }
        }

        // Only the tint marks the end steps; the click handlers do the bounds checks. With 5
        // parts, step 0 greys the previous arrow and step 4 greys the next arrow.
        ivPreviousStep.setColorFilter(Theme.getColor(context, if (viewModel.step == 0) R.color.step_icon_disabled else R.color.step_icon_enabled))
        ivNextStep.setColorFilter(Theme.getColor(context, if (viewModel.step == info.route.parts.size - 1) R.color.step_icon_disabled else R.color.step_icon_enabled))

        // The step is zero-based, so step 2 of a 5-part route reads as "3" of "5".
        tvStepIndicator.text = context.resources.getString(R.string.step_indicator, (viewModel.step + 1).toString(), info.route.parts.size.toString())

        // Only the current part's points are drawn, not the whole route.
        if (viewModel.shouldDrawRoute) {
            val part = info.route.parts[viewModel.step] as Route.RoutePart
            navigationView.drawRoute(part.routePoints)
        }
    }

    private fun onPreviousStepClicked(view: View) {
        // At page 0 the click is ignored.
        if (vpDirections.getCurrentItem() > 0)
            vpDirections.setCurrentItem(vpDirections.getCurrentItem() - 1, true)
    }

    private fun onNextStepClicked(view: View) {
        // With no adapter the count is 0, so the check fails and nothing moves.
        val count = vpDirections.adapter?.count ?: 0
        if (vpDirections.getCurrentItem() < count - 1)
            vpDirections.setCurrentItem(vpDirections.getCurrentItem() + 1, true)
    }

    /**
     * Always stores the model, then fills both place fields and enables Start only when both
     * places have a location.
     */
    private fun showPlanningView(viewModel: NavigationViewModel, info: MapRouteInfo?) {
        navigationViewModel = viewModel

        rlPlanningArea.visibility = View.VISIBLE
        rlNavigationArea.visibility = View.INVISIBLE
        tvTitle.text = context.resources.getString(R.string.planning_title)
        ivBack.visibility = View.GONE

        val from = viewModel.from
        if (from?.location != null) {
            // A current-location place without a name shows a bold italic label, as the hint does;
            // named places are bold.
            etFrom.setTypeface(etFrom.typeface, if (from.isCurrentLocation && from.name == null) Typeface.BOLD_ITALIC else Typeface.BOLD)
            val name =
                    if (from.isCurrentLocation && from.name == null) context.getText(R.string.current_location) else from.name
            etFrom.setText(name)
        } else {
            etFrom.setTypeface(etFrom.typeface, Typeface.BOLD_ITALIC)
            etFrom.setText(context.getString(R.string.select_location_hint))
        }

        val to = viewModel.to
        if (to?.location != null) {
            etTo.setTypeface(etTo.typeface, if (to.isCurrentLocation && to.name == null) Typeface.BOLD_ITALIC else Typeface.BOLD)
            val name =
                    if (to.isCurrentLocation && to.name == null) context.getText(R.string.current_location) else to.name
            etTo.setText(name)
        } else {
            etTo.setTypeface(etTo.typeface, Typeface.BOLD_ITALIC)
            etTo.setText(context.resources.getString(R.string.select_location_hint))
        }
        // Start needs a location on both sides, not just non-null places.
        if (to?.location != null && from?.location != null) {
            tvStart.setTextColor(Theme.getColor(context, R.color.start_button_enabled))
            tvStart.isEnabled = true
        } else {
            tvStart.setTextColor(Theme.getColor(context, R.color.start_button_disabled))
            tvStart.isEnabled = false
        }

        // A null info, meaning no route was resolved, clears the time text and hides its icon.
        if (info == null) {
            tvInfo.text = ""
            ivTime.visibility = View.GONE
        } else {
            showRouteInfo(info)
        }
    }

    /**
     * Starts at step 0 with drawing on. If either place is null, nothing is emitted.
     */
    private fun startNavigation(viewModel: NavigationViewModel) {
        if (viewModel.from != null && viewModel.to != null) {
            navigationUpdateSubject.onNext(NavigationViewModel(viewModel.to, viewModel.from, NavigationState.NAVIGATE, 0, true))
        }
    }

    /**
     * Forgets the shown model, so the next showNavigation rebuilds the pager, and hides the
     * widget.
     */
    fun clearNavigation() {
        navigationViewModel = null
        visibility = View.GONE
    }

    /**
     * Stores the dependencies and then inflates and styles the views. It must be called once
     * before setMapInfo or any handler that uses the lateinit fields. disableTo turns off the
     * destination field so it can't be tapped.
     */
    fun initialize(
            navigationMapView: NavigationMapView,
            navigationDirectionFactory: NavigationDirectionFactory,
            config: LanbeMexConfig,
            disableTo: Boolean = false) {
        this.config = config
        this.navigationDirectionFactory = navigationDirectionFactory
        this.navigationView = navigationMapView

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_navigation, this, true)

        val rlNavigationRoot = findViewById<RelativeLayout>(R.id.navigation_root)
        rlNavigationRoot.setBackgroundColor(Theme.getColor(context, R.color.navigation_root_background))

        rlPlanningArea = findViewById(R.id.rl_planning_layout)
        rlPlanningArea.setBackgroundColor(Theme.getColor(context, R.color.planning_area_background))

        rlNavigationArea = findViewById(R.id.rl_navigation_layout)
        rlNavigationArea.setBackgroundColor(Theme.getColor(context, R.color.planning_area_background))

        etFrom = findViewById(R.id.et_start)
        // TYPE_NULL keeps the keyboard from opening; a tap only triggers place selection.
        etFrom.setInputType(InputType.TYPE_NULL)
        etFrom.setOnClickListener { onFromClicked(it) }
        etFrom.setTextSize(Theme.getDimenWithDefault("lanbemex_navigation_view_text_size", R.dimen.navigation_view_text_size))
        etFrom.setTextColor(Theme.getColor(context, R.color.edit_text_text))
        etFrom.setBackgroundTintList(ColorStateList.valueOf(Theme.getColor(context, R.color.edit_text_tint)))

        etTo = findViewById(R.id.et_end)
        etTo.setInputType(InputType.TYPE_NULL)
        etTo.setOnClickListener { onToClicked(it) }
        etTo.setEnabled(!disableTo)
        etTo.setTextSize(Theme.getDimenWithDefault("lanbemex_navigation_view_text_size", R.dimen.navigation_view_text_size))
        etTo.setTextColor(Theme.getColor(context, R.color.edit_text_text))
        etTo.setBackgroundTintList(ColorStateList.valueOf(Theme.getColor(context, R.color.edit_text_tint)))

        tvTitle = findViewById(R.id.tv_title)
        tvTitle.setTextColor(Theme.getColor(context, R.color.title_text))

        tvInfo = findViewById(R.id.tv_time_details)
        tvInfo.setTextColor(Theme.getColor(context, R.color.time_details_text))

        tvStart = findViewById(R.id.tv_start_button)
        tvStart.setTextColor(Theme.getColor(context, R.color.start_button_enabled))

        vpDirections = findViewById(R.id.vp_navigate_view)

        ivBack = findViewById(R.id.iv_back_button)
        ivBack.setOnClickListener { onBackClicked(it) }
        ivBack.setColorFilter(Theme.getColor(context, R.color.back_icon))

        ivPreviousStep = findViewById(R.id.iv_previous_step)
        ivNextStep = findViewById(R.id.iv_next_step)

        tvStepIndicator = findViewById(R.id.tv_step_indicator)
        tvStepIndicator.setTextColor(Theme.getColor(context, R.color.step_indicator_text))
        tvStepIndicator.setTextSize(Theme.getDimenWithDefault("lanbemex_navigation_step_indicator_text_size", R.dimen.navigation_step_indicator_text_size))

        val ivCancel = findViewById<ImageView>(R.id.iv_close)
        ivCancel.setOnClickListener { onCloseClicked(it) }
        ivCancel.setColorFilter(Theme.getColor(context, R.color.back_icon))

        ivTime = findViewById(R.id.iv_time)
        ivTime.setColorFilter(Theme.getColor(context, R.color.time_icon))

        findViewById<ImageView>(R.id.iv_start_icon).setColorFilter(Theme.getColor(context, R.color.start_icon))
        findViewById<ImageView>(R.id.iv_end_icon).setColorFilter(Theme.getColor(context, R.color.end_icon))

        val navigationLine = findViewById<View>(R.id.navigation_line)
        navigationLine.setBackgroundColor(Theme.getColor(context, R.color.navigation_line))
    }

    /**
     * Resolves the route on each call and rebinds Start to this model. PLANNING tolerates a null
     * route. NAVIGATE with a null route, or any other state, only makes the widget visible and
     * leaves the panes as they were.
     */
    fun setMapInfo(navigationViewModel: NavigationViewModel) {
        val mapInfo = navigationView.resolveRoute(navigationViewModel)

        visibility = View.VISIBLE

        tvStart.setOnClickListener { onStartClicked(navigationViewModel, it) }

        when (navigationViewModel.state) {
            NavigationState.PLANNING -> showPlanningView(navigationViewModel, mapInfo)
            NavigationState.NAVIGATE -> if (mapInfo != null) showNavigation(navigationViewModel, mapInfo)
            else -> Unit
        }
    }

    /**
     * Reads the place picked for the from or to side. A current-location result ignores serial and
     * name. Any other result needs both, or it is dropped with no update. Only the chosen side
     * changes, and the other side is copied from the shown model.
     */
    fun handlePlaceResult(data: Intent) {
        val serial = data.getStringExtra("original_serial")
        val name = data.getStringExtra("name")
        val isTo = data.getBooleanExtra("is_to", false)
        val isCurrentLocation = data.getBooleanExtra("is_current_loc", false)

        val navigationPlace: NavigationPlace
        if (isCurrentLocation) {
            navigationPlace = NavigationPlace(isCurrentLocation = true)
        } else {
            if (serial == null || name == null) {
                return
            }
            navigationPlace = NavigationPlace(name = name, serial = serial)
        }

        navigationUpdateSubject.onNext(
                if (isTo) NavigationViewModel(navigationPlace, navigationViewModel?.from, NavigationState.PLANNING)
                else NavigationViewModel(navigationViewModel?.to, navigationPlace, NavigationState.PLANNING))
    }

    /**
     * Implemented by the map host: resolveRoute may return null when no route is available, and
     * drawRoute receives the points of one route part.
     */
    interface NavigationMapView {
        fun resolveRoute(viewModel: NavigationViewModel): MapRouteInfo?
        fun drawRoute(points: List<Router.Point>)
    }
}
