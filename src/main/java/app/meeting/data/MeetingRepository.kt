package app.meeting.data

import app.data.repository.EventDataSource
import app.data.repository.ItemSource
import catalog.Category
import catalog.DataExtensionModel
import catalog.FeaturedSession
import catalog.Session
import catalog.SessionsFilter
import com.pritelor.core.model.MeetingId
import io.reactivex.Flowable

/**
 * Base meeting repository implementation. Provides a read interface for meeting related information.
 *
 * @param localDataSource Data source used to perform the basic reads.
 * @param snapshotSource Optional snapshot source used to perform the basic reads.
 */
open class MeetingRepository(
    protected open val localDataSource: EventDataSource,
    protected open val snapshotSource: ItemSource?
) : MeetingDataSource {

    /**
     * Despite the name, this looks up featured sessions by phrase key.
     */
    override fun getGroupBySerial(featuredPhraseKey: String): Flowable<List<FeaturedSession>> =
        localDataSource.observeCategories(featuredPhraseKey)

    override fun find(filter: SessionsFilter): Flowable<List<Session>> =
        localDataSource.observeItemsByFilter(filter) as Flowable<List<Session>>

    /**
     * With no snapshot source, falls back to Flowable.just of an empty list.
     */
    override fun getCachedMeetings(): Flowable<List<Session>> = snapshotSource?.observeItems()
        ?: Flowable.just(emptyList())

    override fun getMeetings(): Flowable<List<Session>> = localDataSource.observeAll() as Flowable<List<Session>>

    override suspend fun getMeetingsById(ids: List<String>): Flowable<Map<String, MeetingId>> =
        localDataSource.fetchByIds(ids)

    override fun getAllMeetings(): Flowable<List<Session>> = localDataSource.observeEntities() as Flowable<List<Session>>

    /**
     * Groups come from observeSurveys and venue groups from observeSurveyLinks in the local data
     * source.
     */
    override fun getGroups(): Flowable<List<Category>> = localDataSource.observeSurveys()

    override fun getVenueGroups(): Flowable<List<Category>> = localDataSource.observeSurveyLinks()

    override fun findDetails(
        keys: List<String>,
        ids: List<MeetingId>
    ): Flowable<List<DataExtensionModel>> = localDataSource.observeLinks(keys, ids)
}
