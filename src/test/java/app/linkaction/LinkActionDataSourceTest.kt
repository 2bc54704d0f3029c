package app.linkaction

import app.actions.type.LinkActionType
import app.meeting.data.MeetingDataSource
import catalog.Category
import catalog.DataExtensionModel
import catalog.FeaturedSession
import catalog.Session
import catalog.SessionsFilter
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import org.junit.Assert.assertEquals
import org.junit.Test

class LinkActionDataSourceTest {

    private val session = EventType("session")
    private val a = MeetingId(session, "a")
    private val b = MeetingId(session, "b")
    private val type = LinkActionType("website")
    private val rows = BehaviorProcessor.createDefault(emptyList<DataExtensionModel>())

    private val repo = object : MeetingDataSource {
        override fun findDetails(keys: List<String>, ids: List<MeetingId>): Flowable<List<DataExtensionModel>> =
            rows.map { all -> all.filter { row -> row.key in keys && ids.any { it.id == row.id } } }

        override fun getGroupBySerial(featuredPhraseKey: String): Flowable<List<FeaturedSession>> = TODO()
        override fun find(filter: SessionsFilter): Flowable<List<Session>> = TODO()
        override fun getCachedMeetings(): Flowable<List<Session>> = TODO()
        override fun getMeetings(): Flowable<List<Session>> = TODO()
        override suspend fun getMeetingsById(ids: List<String>): Flowable<Map<String, MeetingId>> = TODO()
        override fun getAllMeetings(): Flowable<List<Session>> = TODO()
        override fun getGroups(): Flowable<List<Category>> = TODO()
        override fun getVenueGroups(): Flowable<List<Category>> = TODO()
    }

    private fun link(id: String, url: String) = DataExtensionModel(id, "website", url, session)

    @Test
    fun updatesCarryOnlyNewChangedAndRemovedLinksOfRequestedItems() {
        val source = LinkActionDataSource(type, repo)
        val updates = source.updates().test()

        rows.onNext(listOf(link("a", "https://a"), link("b", "https://b")))
        source.loadActions(listOf(a)).test()
        rows.onNext(listOf(link("a", "https://a2"), link("b", "https://b2")))
        rows.onNext(listOf(link("b", "https://b3")))

        // The first load of an item is no change; b is never asked for.
        updates.assertValues(
            LinkActionModel(a, type, "https://a2"),
            LinkActionModel(a, type, null)
        )
    }

    @Test
    fun anItemWithoutALinkGetsTheDefaultModel() {
        val source = LinkActionDataSource(type, repo)
        rows.onNext(listOf(link("a", "")))

        assertEquals(LinkActionModel(b, type), source.loadAction(b))
        assertEquals(LinkActionModel(a, type, null), source.loadAction(a))
        source.loadActions(listOf(a, b)).test().assertValue(listOf(LinkActionModel(a, type, null)))
    }
}
