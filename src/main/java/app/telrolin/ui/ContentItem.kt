package app.telrolin.ui

import deepmapmodel.DetailVenueViewModel
import deepmapmodel.FindMeViewModel
import deepmapstate.TelroLinState
import io.reactivex.Observable
import navigation.NavigationViewModel

/**
 * The venue section's indoor map as its presenter sees it: what it asks for and the state it shows.
 */
interface ContentItem {
    fun getLoadingStream(): Observable<DetailVenueViewModel>

    fun getFindMeStream(): Observable<FindMeViewModel>

    fun getNavigateStream(): Observable<NavigationViewModel>

    fun render(state: TelroLinState)
}
