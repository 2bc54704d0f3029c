/*
 * Fetches recommendations for one sync from RecommendationProvider2 and replaces that sync's rows
 * in the user database's recommendation table inside a single transaction. It then writes the sync
 * time to preferences and pushes a signal on a BehaviorSubject. Both read streams combine with
 * that subject, so every reader re-queries after each completed store. Reads build SQL from an
 * optional source and type filters, and turn each row into an item carrying the DataObject's name,
 * subtitle and picture. Repeated objects are dropped, keeping the first. getLastSync blocks until
 * preferences emit.
 */
package app.recommendations

import android.content.ContentValues
import app.model.RecommendationObjectType
import app.sessions2.SessionTypes
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import com.selbero.azimov.model.DataObject
import common.PreferenceEditor
import datasource.DataSource
import domain.RecommendationSync
import domain.SyncTimeProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.subjects.BehaviorSubject
import net.sqlcipher.database.SQLiteDatabase
import recommendations.ContentItem
import recommendations.TagFilter

/**
 * Keeps the recommendations of each sync in the user database's recommendation table, with the
 * time of the sync in the preferences; readers get them again after each sync.
 */
open class RecommendationsRepositoryImpl(
    private val storage: RecommendationProvider2,
    private val dataSource: DataSource,
    private val preferences: Observable<PreferenceEditor>,
    private val timeProvider: SyncTimeProvider = SyncTimeProvider()
) : RecommendationsRepository {

    /**
     * Seeded with Unit so combineLatest can emit as soon as the databases do; each later onNext
     * from store re-runs the read maps.
     */
    private val changes = BehaviorSubject.createDefault(Unit)

    /**
     * Only one object type is requested, built from the sync's type and subtype. store runs only
     * after the fetch succeeds, so a failed fetch leaves the old rows and sync time as they were.
     */
    override fun sync(sync: RecommendationSync): Completable =
        storage.fetchRecommendations(sync.source, listOf(RecommendationObjectType(sync.type, sync.subtype)))
            .flatMapCompletable { recommendations -> store(sync, recommendations) }

    /**
     * blockingFirst holds the calling thread until preferences emit; a key that was never written
     * gives 0.
     */
    override fun getLastSync(sync: RecommendationSync): Long =
        preferences.blockingFirst().getLong(syncKey(sync), 0L)

    /**
     * The event database is combined in only so that its emissions trigger a re-read; its value is
     * discarded and rows come from the user database.
     */
    override fun observeRecommendations(source: String?, filters: List<TagFilter>): Observable<List<ContentItem>> =
        Observable.combineLatest(dataSource.userDatabase(), dataSource.eventDatabase(), changes,
            Function3<SQLiteDatabase, SQLiteDatabase, Unit, SQLiteDatabase> { database, _, _ -> database })
            .map { database -> readRecommendations(database, source, filters) }

    override fun observeTypes(): Observable<Map<String, MeetingId>> =
        Observable.combineLatest(dataSource.userDatabase(), changes,
            BiFunction<SQLiteDatabase, Unit, SQLiteDatabase> { database, _ -> database })
            .map { database -> readTypes(database) }

    /**
     * The order is rows, then sync time, then signal. If either step fails, doOnComplete is
     * skipped, readers are not notified, and the sync time is not updated.
     */
    private fun store(sync: RecommendationSync, recommendations: List<ApiRecommendation>): Completable =
        dataSource.userDatabase().firstOrError()
            .flatMapCompletable { database -> Completable.fromAction { replace(database, sync, recommendations) } }
            .andThen(preferences.firstOrError().doOnSuccess { it.putLong(syncKey(sync), timeProvider.now()) }.ignoreElement())
            .doOnComplete { changes.onNext(Unit) }

    private fun replace(database: SQLiteDatabase, sync: RecommendationSync, recommendations: List<ApiRecommendation>) {
        // The delete and all inserts commit together. If any step throws, setTransactionSuccessful
        // is skipped and endTransaction rolls everything back, so the previous rows survive.
        database.beginTransaction()
        try {
            // Only rows of this exact source, type and subtype go; other syncs' rows stay.
            database.delete(TABLE, "source = ? AND type = ? AND subtype = ?", arrayOf(sync.source, sync.type, sync.subtype))
            recommendations.forEachIndexed { position, recommendation ->
                val row = ContentValues().apply {
                    put("source", sync.source)
                    put("type", sync.type)
                    put("subtype", sync.subtype)
                    put("object_id", recommendation.objectId)
                    put("phrase", recommendation.recommendationPhrase)
                    // The list index keeps the provider's order, which the ORDER BY in
                    // readRecommendations restores.
                    put("position", position)
                }
                // Where the table's constraints treat a row as a duplicate, the later row replaces
                // the earlier one instead of failing the transaction.
                database.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE)
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    private fun readRecommendations(database: SQLiteDatabase, source: String?, filters: List<TagFilter>): List<ContentItem> {
        val where = mutableListOf<String>()
        val args = mutableListOf<String>()
        // A null source adds no condition, so all sources match.
        if (source != null) {
            where += "source = ?"
            args += source
        }
        // Filters are ORed inside parentheses and ANDed with the source. Arguments are appended in
        // placeholder order. Example: source "a" with filters (t1, no subtype) and (t2, s2) gives
        // "source = ? AND (type = ? OR (type = ? AND subtype = ?))" with args a, t1, t2, s2.
        if (filters.isNotEmpty()) {
            where += filters.joinToString(" OR ", "(", ")") { filter ->
                args += filter.type
                val subtype = filter.subtype
                if (subtype == null) "type = ?" else {
                    args += subtype
                    "(type = ? AND subtype = ?)"
                }
            }
        }
        // With no conditions, the whole table is read.
        val sql = "SELECT object_id, type, subtype, phrase FROM $TABLE" +
            (if (where.isEmpty()) "" else " WHERE " + where.joinToString(" AND ")) +
            " ORDER BY source, type, subtype, position"
        val items = mutableListOf<ContentItem>()
        database.rawQuery(sql, args.toTypedArray()).use { cursor ->
            while (cursor.moveToNext()) {
                items += RecommendedItem.of(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3))
            }
        }
        // Keeps the first row per type and id in the ORDER BY order, so an object recommended by
        // several sources or subtypes appears once, at its earliest place.
        return items.distinctBy { it.type + ":" + it.id }
    }

    private fun readTypes(database: SQLiteDatabase): Map<String, MeetingId> {
        val types = LinkedHashMap<String, MeetingId>()
        database.rawQuery("SELECT DISTINCT object_id, type FROM $TABLE", null).use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getString(0)
                // The stored type "e" maps to the session event type; any other value is wrapped
                // as is. If one object_id is stored with several types, the last row read wins in
                // the map.
                val type = if (cursor.getString(1) == "e") SessionTypes.sessionEventType() else EventType(cursor.getString(1))
                types[id] = MeetingId(type, id)
            }
        }
        return types
    }

    /**
     * One key per source, type and subtype triple, matching the scope of replace.
     */
    private fun syncKey(sync: RecommendationSync) = "recommendations.sync.${sync.source}.${sync.type}.${sync.subtype}"

    /**
     * A stored recommendation, with the title, subtitle and picture of the object it names.
     */
    private data class RecommendedItem(
        override val id: String,
        override val type: String,
        override val subtype: String?,
        override val phrase: String?,
        override val title: String?,
        override val subtitle: String?,
        override val imageUrl: String?
    ) : ContentItem {
        companion object {
            fun of(id: String, type: String, subtype: String?, phrase: String?): RecommendedItem {
                // A non-numeric id yields no model, so title, subtitle and image stay null.
                val model = id.toLongOrNull()?.let { DataObject.createFromCode(type, it) }
                return RecommendedItem(id, type, subtype, phrase, model?.name(), model?.subtitle, model?.pictureUrl)
            }
        }
    }

    companion object {
        private const val TABLE = "recommendation"
    }
}
