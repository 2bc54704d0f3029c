package app.sponsorship2

import agenda.Item
import app.sessions.ItemsToItemsTransformer
import app.sponsorship.data.SponsorshipRepository
import app.sponsorship.model.SponsorshipData
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * Adds the current sponsorships to the schedule's items; until they are loaded the items pass as
 * they are.
 */
class SponsorshipViewModelFactory(private val repository: SponsorshipRepository) : ItemsToItemsTransformer {

    override fun apply(upstream: Observable<List<Item>>): ObservableSource<List<Item>> =
        Observable.combineLatest(
            upstream,
            repository.observeSponsorships().startWith(SponsorshipData(0L))
        ) { items: List<Item>, data: SponsorshipData -> items + data.sponsorships }
}
