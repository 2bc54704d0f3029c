/*
 * Enriches each emitted session list with key/value data gathered from several event-item sources.
 * For every upstream list, apply switches to a fresh query of all sources for that list's meeting
 * ids. It folds each non-empty batch into one per-meeting map with scan, then combines the latest
 * session list with that map. Only sessions implementing ExtraDataSession are rebuilt. The map is
 * created once per apply call, so values gathered for earlier lists stay in it.
 */
package app.sessions2

import android.annotation.SuppressLint

import app.rx.mergeLatest
import app.sessions.EventItemsSource
import app.sessions.ItemsTransformer
import app.sessions.extra.ExtraDataSession
import agenda.EventItem
import app.sessions.model.SessionItem
import com.pritelor.core.model.MeetingId
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * An implementation of [ItemsTransformer] that adds extra data
 * from [EventItem] instances to the sessions.
 *
 * Note that only [SessionItem]s that are [ExtraDataSession] will be modified,
 * with the extra data collected for their meeting.
 * It will rely on [ExtraDataSession.withExtraData] to apply that data.
 */
internal open class ExtraDataSessionTransformer(
    private val extraDataSources: List<EventItemsSource>
) : ItemsTransformer {

    /**
     * Asks every source for items matching the meeting ids of all sessions in the list, combines
     * the sources with mergeLatest, and drops empty batches so they never reach the scan.
     */
    private fun combineSchedules(
        scheduleItemList: List<SessionItem>
    ): Observable<List<EventItem>> =
        getExtraDataSources()
            .map { source ->
                val eventItemIds = scheduleItemList.map { event -> event.meetingId }
                source.getEventItems(eventItemIds)
            }
            .mergeLatest()
            .filter(List<*>::isNotEmpty)

    /**
     * Folds a batch into the accumulator in place and returns that same map. A later item with the
     * same meeting and key overwrites the earlier value: batches setting k to 1 and then 2 for
     * meeting M leave M→{k=2}.
     */
    private fun mergeExtraData(
        extraDataMap: MutableMap<MeetingId, MutableMap<String, Any?>>,
        extraDataList: List<EventItem>
    ) = extraDataMap.apply {
        extraDataList.forEach { item ->
            val meetingId = item.meetingId
            // The inner map is created and stored the first time a meeting id is seen.
            val extraDataForMeeting = extraDataMap[meetingId] ?: mutableMapOf<String, Any?>()
                .also { dataMap -> put(meetingId, dataMap) }
            extraDataForMeeting[item.key] = item.value
        }
    }

    private fun applyExtraData(
        sessions: List<SessionItem>,
        extraDataMap: Map<MeetingId, Map<String, Any?>>
    ): List<SessionItem> {
        // This happens for scan's initial empty map, and the upstream list itself is returned
        // unchanged.
        if (extraDataMap.isEmpty()) {
            return sessions
        }
        return sessions.map { session ->
            if (session is ExtraDataSession) {
                val meetingId = session.meetingId
                val justExtraData = extraDataMap[meetingId]
                // Passes a copy of the meeting's data, or null if none was collected. If
                // withExtraData returns something that is not a SessionItem, the original session
                // is kept.
                session.withExtraData(justExtraData?.toMap()) as? SessionItem ?: session
            } else {
                session
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun apply(upstream: Observable<List<SessionItem>>): ObservableSource<List<SessionItem>> {
        val extraDataInitialValue = mutableMapOf<MeetingId, MutableMap<String, Any?>>()
        // scan first emits the empty initial map, so combineLatest can emit the sessions unchanged
        // as soon as upstream emits, before any source answers.
        val extraDataObservable = upstream
            .switchMap { scheduleItemList -> combineSchedules(scheduleItemList) }
            .scan(extraDataInitialValue, ::mergeExtraData)

        // combineLatest of the sessions and the accumulated extra data
        return Observable.combineLatest(upstream, extraDataObservable, ::applyExtraData)
    }

    /**
     * Open so subclasses can supply other sources; combineSchedules reads it again on each
     * upstream emission.
     */
    protected open fun getExtraDataSources(): List<EventItemsSource> = this.extraDataSources
}
