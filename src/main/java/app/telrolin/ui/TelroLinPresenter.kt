/*
 * Turns the view's venue requests into map states. attach subscribes to the loading stream and
 * loads each venue's map through the MapSession. The resulting TelroLinState is rendered on the
 * main thread while a view is attached. detach drops the subscription and the view.
 */
package app.telrolin.ui

import app.location2.LocationSource
import com.selbero.azimov.model.Venue
import deepmapmodel.DetailDataViewModel
import deepmapstate.TelroLinState
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import lanbemex.LanbeMexConfig
import mapping.MapRenderer
import mapping.MapSession
import navigation.LocationTracker

/**
 * Loads the indoor map of each venue that the section asks for and has the section show it, or why
 * there is none.
 */
class TelroLinPresenter(
        private val mapSession: MapSession,
        mapRenderer: MapRenderer,
        locationTracker: LocationTracker,
        locationSource: LocationSource,
        config: LanbeMexConfig
) : TelroLinContract {

    private var view: ContentItem? = null

    private val disposables = CompositeDisposable()

    override fun attach(view: ContentItem) {
        this.view = view
        // Clearing first drops a subscription left by an earlier attach, so a repeated attach does
        // not render twice.
        disposables.clear()
        // switchMapSingle drops an unfinished load when another venue is asked for, so only the
        // latest venue reaches render.
        disposables.add(view.getLoadingStream()
                .switchMapSingle { loadState(it.venueSerial) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { update(it) })
    }

    override fun detach() {
        disposables.clear()
        view = null
    }

    /**
     * A failed load becomes a state with the error and no map, which keeps the stream alive for
     * later requests.
     */
    private fun loadState(venueSerial: Long): Single<TelroLinState> =
            mapSession.loadMap(venueSerial)
                    .map { TelroLinState(false, DetailDataViewModel(true, it, Venue.getOriginalSerial(venueSerial)), null) }
                    .onErrorReturn { TelroLinState(false, null, it) }

    override fun update(state: TelroLinState) {
        view?.render(state)
    }
}
