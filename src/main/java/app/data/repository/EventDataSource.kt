/*
 * Declares reactive read access to sessions, categories, featured sessions, data extension models
 * and session-id to MeetingId lookups, each delivered as an RxJava Flowable.
 */
package app.data.repository

import catalog.Category
import catalog.DataExtensionModel
import catalog.FeaturedSession
import catalog.Session
import catalog.SessionsFilter
import com.pritelor.core.model.MeetingId
import io.reactivex.Flowable

interface EventDataSource {

    /**
     * Emitted lists may contain null entries, as in observeAll and observeItemsByFilter.
     */
    fun observeEntities(): Flowable<List<Session?>>

    fun observeAll(): Flowable<List<Session?>>

    fun observeSurveys(): Flowable<List<Category>>

    fun observeCategories(groupId: String): Flowable<List<FeaturedSession>>

    fun observeItemsByFilter(filter: SessionsFilter): Flowable<List<Session?>>

    /**
     * The result maps each requested session id string to its MeetingId.
     */
    suspend fun fetchByIds(sessionIds: List<String>): Flowable<Map<String, MeetingId>>

    fun observeSurveyLinks(): Flowable<List<Category>>

    /**
     * Data extension models are looked up by category ids together with meeting ids.
     */
    fun observeLinks(
        categorIds: List<String>,
        meetingIds: List<MeetingId>
    ): Flowable<List<DataExtensionModel>>
}
