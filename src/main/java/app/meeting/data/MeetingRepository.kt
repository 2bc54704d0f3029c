package app.meeting.data

import app.data.repository.EventDataSource
import app.data.repository.ItemSource
import catalog.Category
import catalog.DataExtensionModel
import catalog.FeaturedSession
import catalog.Session
import catalog.SessionsFilter
import com.pritelor.core.model.MeetingId
import lt.h_2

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
    override fun getGroupBySerial(featuredPhraseKey: String): h_2<List<FeaturedSession>> =
        localDataSource.getFeaturedSessionByKey(featuredPhraseKey)

    override fun find(filter: SessionsFilter): h_2<List<Session>> =
        localDataSource.observeItemsByFilter(filter)

    /**
     * With no snapshot source, falls back to h_2.f0 of an empty list.
     */
    override fun getCachedMeetings(): h_2<List<Session>> = snapshotSource?.observeItems()
        ?: h_2.f0(emptyList())

    override fun getMeetings(): h_2<List<Session>> = localDataSource.observeAll()

    override suspend fun getMeetingsById(ids: List<String>): h_2<Map<String, MeetingId>> =
        localDataSource.fetchByIds(ids)

    override fun getAllMeetings(): h_2<List<Session>> = localDataSource.observeEntities()

    /**
     * Groups come from observeSurveys and venue groups from observeSurveyLinks in the local data
     * source.
     */
    override fun getGroups(): h_2<List<Category>> = localDataSource.observeSurveys()

    override fun getVenueGroups(): h_2<List<Category>> = localDataSource.observeSurveyLinks()

    override fun findDetails(
        keys: List<String>,
        ids: List<MeetingId>
    ): h_2<List<DataExtensionModel>> = localDataSource.observeLinks(keys, ids)
}
