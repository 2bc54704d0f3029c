package app.meeting.data

import com.pritelor.core.model.MeetingId
import catalog.Category
import catalog.DataExtensionModel
import catalog.FeaturedSession
import catalog.Session
import catalog.SessionsFilter
import io.reactivex.Flowable

/**
 * Meeting data source contract. Specifies what data sources can be queried for meeting / group data.
 */
interface MeetingDataSource {

    /**
     * Gets the featured sessions for the specified featured phrase key.
     */
    fun getGroupBySerial(featuredPhraseKey: String): Flowable<List<FeaturedSession>>

    /**
     * Finds sessions with the specified filter.
     */
    fun find(filter: SessionsFilter): Flowable<List<Session>>

    /**
     * Gets a set of meeting from the snapshot source.
     *
     * @return A snapshot of the current data in the source.
     */
    fun getCachedMeetings(): Flowable<List<Session>>

    /**
     * Get a observe the list of meetings.
     */
    fun getMeetings(): Flowable<List<Session>>

    /**
     * Gets the [MeetingId]s for the specified identifiers.
     */
    suspend fun getMeetingsById(ids: List<String>): Flowable<Map<String, MeetingId>>

    /**
     * Get a list of all of the meetings in the data model.
     *
     * @return An observable list of all sessions.
     */
    fun getAllMeetings(): Flowable<List<Session>>

    /**
     * Gets all of the available groups.
     *
     * @return An observable list of the groups.
     */
    fun getGroups(): Flowable<List<Category>>

    /**
     * Gets all of the available venue groups.
     *
     * @return An observable list of the venue groups.
     */
    fun getVenueGroups(): Flowable<List<Category>>

    /**
     * Finds details by their keys.
     */
    fun findDetails(keys: List<String>, ids: List<MeetingId>): Flowable<List<DataExtensionModel>>
}
