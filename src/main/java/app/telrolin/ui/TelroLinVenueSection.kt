/*
 * Shows a venue detail card that pairs a header row (thumbnail, name, subtitle, favorite) with an
 * indoor map whose content is driven by a presenter. createView pulls the component, config and
 * analytics from global registries, inflates the layout, attaches the presenter and then calls
 * loadVenue, which converts the detail object to a venue on the IO scheduler and emits its serial
 * on the loading stream. Loading, find-me and navigate events are exposed as
 * BehaviorSubject-backed streams, and render switches the card between the loading view, the map
 * and an error. Lifecycle callbacks reach the MapView only after createView has assigned it, and
 * onDestroy detaches the presenter and clears every subscription.
 */
package app.telrolin.ui

import android.content.res.ColorStateList
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.model.Product
import com.pritelor.lanbemex.view.widget.TelroLinEmptyView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.hdm_i.dm.android.mapsdk.MapView
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.VenueCategory
import com.selbero.azimov.model.Venue
import com.selbero.azimov.view.FavoriteView
import app.config.AppConfig
import app.detail.BaseCardSection
import app.events2.Nav
import app.util.ImageUtil
import app.util.ModelUtil
import app.util.ReplaceInfoUtil
import app.util.ViewUtil
import lanbemex.TelroLinMapCreator
import lanbemex.TelroLinUtils
import lanbemex.LanbeMexComponent
import lanbemex.LanbeMexConfig
import lanbemex.R
import deepmapmodel.DetailDataViewModel
import deepmapmodel.DetailVenueViewModel
import deepmapmodel.FindMeViewModel
import navigation.NavigationViewModel
import deepmapstate.TelroLinState
import search.SearchComponent
import app.items.FragmentRefProvider
import app.navigation.LazyItem
import metrics.MetricsComponent
import analytics.AnalyticsTrackUseCase
import deepmaptracking.DirectionsPayload
import deepmaptracking.TrackAction
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class TelroLinVenueSection(
        sectionInfo: Cursor,
        detailsView: FragmentRefProvider,
        dataObject: DataObject
) : BaseCardSection(
        sectionInfo, detailsView, dataObject
), ContentItem, LazyItem {

    /**
     * All of these lateinit fields are assigned only in createView, so render and the show/hide
     * helpers assume createView has already run; only the lifecycle callbacks guard with
     * isInitialized.
     */
    private lateinit var presenter: TelroLinContract
    private lateinit var telroLinScreenComponent: LanbeMexComponent
    private lateinit var mapView: MapView
    private lateinit var config: LanbeMexConfig
    private lateinit var emptyView: TelroLinEmptyView
    private lateinit var analyticsTrackUseCase: AnalyticsTrackUseCase
    private lateinit var ivNavigate: FloatingActionButton


    override fun onCreate(bundle: Bundle?) {
    }

    override fun createView(viewGroup: ViewGroup): View {
        // The registry entry is cast with an unchecked `as`, so a missing or differently typed
        // entry throws here instead of yielding null.
        telroLinScreenComponent = (Product.getInstance()
                .getProvider(SearchComponent::class.java)
                .searchRegistry
                .getByName(TelroLinMapCreator::class.java.name) as TelroLinMapCreator)
                .component

        config = telroLinScreenComponent.config
        analyticsTrackUseCase = Product.getInstance()
                .getComponent(MetricsComponent::class.java)
                .analyticsTrackUseCase

        val layout = LayoutInflater.from(context)
                .inflate(R.layout.section_deep_map_venue, viewGroup, false)
        bindVenueHeader(layout)
        mapView = layout.findViewById(R.id.map)
        // The map's built-in controls stay only when the config enables the center button.
        if(!config.isCenterButtonEnabled) {
            TelroLinUtils.hideControls(mapView)
        }

        emptyView = layout.findViewById(R.id.ev_map)
        emptyView.bind(config, true)

        // The retry subscription is held in disposables so onDestroy releases it with everything
        // else.
        disposables.add(emptyView.buttonObservable.subscribe { onRetryClicked() })

        layout.findViewById<View>(R.id.btn_directions).setOnClickListener { v -> onDirectionsClicked(v) }
        ivNavigate = layout.findViewById(R.id.iv_navigate)
        ivNavigate.imageTintList = ColorStateList.valueOf(Theme.getColor(context, R.color.navigate_icon_tint))
        ivNavigate.backgroundTintList = ColorStateList.valueOf(Theme.getColor(context, R.color.navigate_background_tint))
        ivNavigate.setOnClickListener { v -> onNavigateClicked(v) }

        // attach comes before the first update, and both happen before loadVenue, so the presenter
        // is bound to this section before any loading event is emitted.
        presenter = createPresenter()
        presenter.attach(this)
        presenter.update(TelroLinState(true))

        loadVenue()

        return layout
    }

    private fun bindVenueHeader(view: View) {
        // A Venue is used as is; any other detail object is converted to its venue.
        val venueObj = dataObject.let { if (it is Venue) it else ModelUtil.toVenue(it) }
        val header = view.findViewById<View>(R.id.venue_row)
        val thumbnail = header.findViewById<ImageView>(R.id.iv_venue_thumbnail)
        if (AppConfig.isShowVenueRowThumbnail()) {
            thumbnail.visibility = View.VISIBLE
            // When the venue has no picture, the thumbnail falls back to the picture of its
            // category, looked up by venueCategoryRef converted to Long.
            val url = venueObj.pictureUrl ?: VenueCategory(venueObj.venueCategoryRef.toLong()).pictureUrl
            ImageUtil.ImageRequest.createFromString(thumbnail, url)
                    .setPlaceholder(ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.VENUE))
                    .load()
        } else {
            thumbnail.visibility = View.GONE
        }
        val title = header.findViewById<TextView>(R.id.tv_venue_title)
        title.text = venueObj.name()
        val subtitle = header.findViewById<TextView>(R.id.tv_venue_subtitle)
        // A null or empty subtitle hides the row; a non-empty one keeps the layout's default
        // visibility.
        if (venueObj.subtitle != null && venueObj.subtitle.isNotEmpty()) {
            subtitle.text = venueObj.subtitle
        } else {
            subtitle.visibility = View.GONE
        }
        val favoriteView = header.findViewById<FavoriteView>(R.id.favorite)
        // Favorite binding and the header click are set up only when the detail object is not
        // itself a Venue; the favorite additionally needs a non-null activity, while the click
        // listener does not.
        if (dataObject !is Venue) {
            if (activity != null) {
                favoriteView.bindWithSeparatorRefresh(venueObj, "", activity, AppConfig.isFavoriteSeparatorEnabledFor("venue"))
            }
            header.setOnClickListener { v -> onVenueClicked(venueObj, v) }
        }
        header.setPadding(0, 0, 0, 0)
    }

    /**
     * From an event detail the venue is opened as a new Nav entry; from any other non-venue detail
     * the current screen is refreshed with the venue model instead.
     */
    private fun onVenueClicked(model: Venue, v: View) {
        if (dataObject is EventType) {
            ReplaceInfoUtil.postInfo(Nav(model))
        } else {
            ReplaceInfoUtil.refreshModel(model)
        }
    }

    /**
     * A new presenter is built on each createView call from the map session, renderer, location
     * tracker and route planner held by the component.
     */
    private fun createPresenter(): TelroLinContract {
        return TelroLinPresenter(
                telroLinScreenComponent.dependencies.mapSession,
                telroLinScreenComponent.dependencies.mapRenderer,
                telroLinScreenComponent.dependencies.locationTracker,
                telroLinScreenComponent.dependencies.routePlanner,
                config)
    }

    /**
     * BehaviorSubject replays its latest value, so a subscriber that attaches after loadVenue has
     * emitted still receives the last loading event.
     */
    private val disposables = CompositeDisposable()
    private val showLoading: BehaviorSubject<DetailVenueViewModel> = BehaviorSubject.create()
    private val findMe: BehaviorSubject<FindMeViewModel> = BehaviorSubject.create()
    private val navigate: BehaviorSubject<NavigationViewModel> = BehaviorSubject.create()

    /**
     * Events are delivered on the IO scheduler, so whoever consumes this stream must not touch
     * views directly in its callbacks.
     */
    override fun getLoadingStream(): Observable<DetailVenueViewModel> {
        return showLoading.observeOn(Schedulers.io())
    }

    override fun onDestroy() {
        // mapView is lateinit and assigned only in createView, so lifecycle callbacks that
        // arrive before the view exists must skip it to avoid
        // UninitializedPropertyAccessException.
        if(::mapView.isInitialized) {
            mapView.onDestroy()
        }
        if(::presenter.isInitialized) {
            presenter.detach()
        }
        // clear, unlike dispose, leaves the composite usable, so a later add still works if the
        // section is created again.
        disposables.clear()
    }

    override fun getFindMeStream(): Observable<FindMeViewModel> {
        return findMe.observeOn(Schedulers.io())
    }

    override fun onStart() {
        if(::mapView.isInitialized) {
            mapView.onStart()
        }
    }

    override fun onResume() {
        if(::mapView.isInitialized) {
            mapView.onResume()
        }
    }

    override fun onStop() {
        if(::mapView.isInitialized) {
            mapView.onStop()
        }
    }

    override fun onPause() {
        if (::mapView.isInitialized) {
            mapView.onPause()
        }
    }

    override fun getNavigateStream(): Observable<NavigationViewModel> {
        return navigate.observeOn(Schedulers.io())
    }

    override fun onSaveInstanceState(bundle: Bundle?) {
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Branch order sets priority: an empty state wins over a data model, which wins over an error;
     * a state matching none of them leaves the views unchanged.
     */
    override fun render(state: TelroLinState) {
        when {
            state.isEmpty -> showEmptyState()
            state.dataModel() != null -> showMap(state.dataModel())
            state.error() != null -> showError(state.error())
        }
    }

    override fun onRestoreInstanceState(bundle: Bundle?) {
        // Nothing to do
    }

    private fun applyMapState(state: DetailDataViewModel) {
        // 3D mode is applied only when this model carries fresh map data.
        if (state.isMapDataSet) {
            mapView.set3DMode(config.is3dModeEnabled, false)
        }
        if (state.hasFeatureSerial()) {
            // The original serial is translated to an internal feature id; if no feature exists
            // for it, nothing is selected and the level is left as is.
            val featureId = mapView.locator.getFeatureIdByOriginalSerial(state.featureSerial())
            val feature = mapView.locator.getFeatureById(featureId)
            if (feature != null) {
                mapView.selectFeatureWithId(featureId)
                mapView.moveToFeature(featureId, false)

                // A missing level attribute selects level 0, while a non-numeric value makes toInt
                // throw NumberFormatException.
                val level = feature.attributes["level"] as String?
                val levelInt = level?.toInt() ?: 0

                TelroLinUtils.setLevel(mapView, levelInt)
            }
        }
        val venueHighlights = state.venueHighlights()
        if (venueHighlights?.isEnabled == true) {
            // Each highlight item is applied explicitly, so favorites turned off since the last
            // state are un-highlighted rather than left lit.
            for (item in venueHighlights.items()) {
                if (item.isFavorite) {
                    mapView.highlightFeatureWithOriginalSerial(item.originalSerial)
                } else {
                    mapView.unHighlightFeatureWithOriginalSerial(item.originalSerial)
                }
            }
        }
        // The user marker is only shown while the map displays the user's level
        state.userLocation()?.apply {
            // Without a location, an accuracy value hides the marker, while no accuracy leaves the
            // marker's visibility as it was.
            if (location() != null) {
                mapView.updateLocation(location())
                val currentLevel = mapView.level
                val userLevel = level()

                // Example: map on level 2 and user on level 2 shows the marker; user on level 3
                // hides it; a user with no level shows it on any map level.
                if(userLevel == null || currentLevel == userLevel) {
                    mapView.showUserLocation(true)
                } else if(level() != null) {
                    mapView.showUserLocation(false)
                }
            } else if(accuracy() != null) {
                mapView.showUserLocation(false)
            }
        } ?: mapView.showUserLocation(false)

        // With no user location at all, find-my-location (when configured) emits
        // FindMeViewModel(false) on the find-me stream.
        if (state.userLocation() == null) {
            if (config.isFindMyLocationEnabled) {
                findMe.onNext(FindMeViewModel(false))
            }
        }
    }

    private fun onRetryClicked() {
        loadVenue()
    }

    private fun onDirectionsClicked(v: View) {
        // The analytics event is tracked before navigation is posted, using the same detail
        // object.
        analyticsTrackUseCase.track(TrackAction(DirectionsPayload(dataObject)))
        ReplaceInfoUtil.postInfoWithFlag(Nav(telroLinScreenComponent.description, dataObject), true)
    }

    private fun onNavigateClicked(v: View) {
        val info = Nav(telroLinScreenComponent.description, dataObject)
        val bundle = Bundle()
        // The only difference from onDirectionsClicked is this navigate=true extra and the absence
        // of tracking.
        bundle.putBoolean("navigate", true)
        info.putBundle(bundle)
        ReplaceInfoUtil.postInfoWithFlag(info, true)
    }

    private fun loadVenue() {
        // The conversion runs on the IO scheduler; each call, including every retry, adds another
        // subscription to disposables, released only by onDestroy.
        disposables.add(
            Single
                .create<Venue> { s -> s.onSuccess(ModelUtil.toVenue(dataObject)) }
                .subscribeOn(Schedulers.io())
                .subscribe { venue ->
                    showLoading.onNext(DetailVenueViewModel(venue.serialNumber, false))
                })
    }

    private fun showMap(detailDataViewModel: DetailDataViewModel) {
        emptyView.visibility = View.GONE
        mapView.visibility = View.VISIBLE
        showNavigateButtonIfEnabled()

        // The ready delegate is set before setData so applyMapState runs once new map data has
        // loaded; each call replaces the delegate, so only the latest model is applied.
        mapView.setReadyDelegate { view -> applyMapState(detailDataViewModel) }
        if (detailDataViewModel.isMapDataSet) {
            mapView.setData(detailDataViewModel.mapData())
        } else {
            // Without new map data the state is applied immediately, but only if the native map is
            // already initialized; otherwise only the ready delegate can apply it.
            if(mapView.isNativeInitialized) {
                applyMapState(detailDataViewModel)
            }
        }
    }

    private fun showError(error: Throwable?) {
        // The empty view takes over to show the error while the map and navigate button are
        // hidden.
        emptyView.setError(error)
        mapView.visibility = View.GONE
        hideNavigateButton()
    }

    private fun showEmptyState() {
        mapView.visibility = View.GONE
        // The empty view doubles as the loading indicator while no map data exists yet.
        emptyView.showLoading()
        hideNavigateButton()
    }

    private fun hideNavigateButton() {
        ivNavigate.hide()
    }

    private fun showNavigateButtonIfEnabled() {
        // The navigate button appears only when navigation is enabled in the config; otherwise it
        // stays hidden.
        if (config.isNavigationEnabled) {
            ivNavigate.show()
        }
    }
}
