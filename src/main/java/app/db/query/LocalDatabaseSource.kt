/*
 * Reads events, categories, featured phrases and data extensions from a SQLCipher database and
 * offers them as RxJava Flowables for EventDataSource. Each observe method turns
 * databaseObservable into a Flowable that keeps only the latest database. For every database it
 * emits, a static helper in the companion object runs against it. Most helpers first count which
 * of the three type tables exist in sqlite_master. They join those tables only when all three are
 * present, and otherwise fall back to a simpler query or an empty result. The build methods
 * assemble the SQL text, and the cursor parsers read columns by position; parsed timestamp texts
 * are cached in a map that belongs to the instance and is shared by all queries.
 */
package app.db.query

import android.database.Cursor
import android.database.sqlite.SQLiteException
import androidx.core.database.getIntOrNull
import androidx.core.database.getStringOrNull
import app.data.repository.EventDataSource
import app.database.toSequence
import app.extensions.rawQuery
import app.sessions2.SessionTypes
import app.util.LogUtil
import app.util.SqlQuery
import catalog.Category
import catalog.DataExtensionModel
import catalog.FeaturedSession
import catalog.Session
import catalog.SessionsFilter
import com.pritelor.core.model.DefaultEventTypes
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import java.time.DateTimeException
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import net.sqlcipher.database.SQLiteDatabase

/**
 * Base implementation of querying a SqlCipher database.
 */
open class LocalDatabaseSource(protected val databaseObservable: Observable<SQLiteDatabase>) : EventDataSource {

    /**
     * Maps raw timestamp text to its parsed value so repeated texts are parsed once; only
     * successful parses are stored, so a malformed text is parsed and logged again on every row
     * that holds it, and entries are never removed.
     */
    private var dateTimeCache: MutableMap<String, ZonedDateTime> = LinkedHashMap()
    /**
     * The three tables that the type-aware queries join; a query is only treated as type-aware
     * when all of them are found, so changing this list changes the expected count in every table
     * check.
     */
    private val eventTableNames: List<String> = listOf("type", "type_definition", "type_event_links")

    /**
     * Observe featured [Session]s by a feature key.
     */
    override fun observeCategories(featuredPhraseKey: String): Flowable<List<FeaturedSession>> {
        // LATEST backpressure means that when the consumer is slower than the database source,
        // intermediate databases are dropped and only the newest is queried; an exception thrown
        // inside map, such as the closed-database check, ends the Flowable with an error.
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { sqLiteDatabase ->
            queryFeaturedPhrases(this@LocalDatabaseSource, featuredPhraseKey, sqLiteDatabase)
        }
    }

    /**
     * Observe [Session]s filtered by the provided [SessionsFilter].
     */
    override fun observeItemsByFilter(filter: SessionsFilter): Flowable<List<Session?>> {
        // Re-runs the filtered query for each database emitted; the list can hold nulls because
        // eventFromCursor returns null for rows without two usable times.
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { sqLiteDatabase ->
            queryEventsByFilter(this@LocalDatabaseSource, filter, sqLiteDatabase)
        }
    }

    /**
     * Observe [DataExtensionModel]s by a list of [keys] and a list of [ids].
     */
    override fun observeLinks(keys: List<String>, ids: List<MeetingId>): Flowable<List<DataExtensionModel>> {
        // Only the id strings of the MeetingIds are passed on; their types are rebuilt from the
        // database by queryEntriesByKeys.
        val eventIds: List<String> = ids.map { it.id }
        // The ids are used only to choose which events get a type from the type tables; the data
        // extension rows themselves are selected by keys alone.
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { sqLiteDatabase -> queryEntriesByKeys(this@LocalDatabaseSource, keys, eventIds, sqLiteDatabase) }
    }

    /**
     * Emits only events typed as private sessions, or an empty list when the type tables are
     * missing.
     */
    public override fun observeAll(): Flowable<List<Session?>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { sqLiteDatabase ->
            queryPrivateSessionEvents(this@LocalDatabaseSource, sqLiteDatabase)
        }
    }

    /**
     * Returns a mapping of event id to [MeetingId] for the associated events.
     */
    override suspend fun fetchByIds(ids: List<String>): Flowable<Map<String, MeetingId>> {
        // The map is keyed by event id; ids with no type link are absent from the result rather
        // than mapped to a default type.
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { sqLiteDatabase ->
            queryEventTypeMap(this@LocalDatabaseSource, ids, sqLiteDatabase)
        }
    }

    /**
     * Picks between two event queries depending on whether the type tables exist; see queryEvents.
     */
    override fun observeEntities(): Flowable<List<Session?>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { sqLiteDatabase ->
            queryEvents(this@LocalDatabaseSource, sqLiteDatabase)
        }
    }

    override fun observeSurveys(): Flowable<List<Category>> {
        // Uses the generic queryList path with venueCategoryFromCursor, so no table check is made
        // for this query.
        return queryList(buildVenueCategoryQuery(), this::venueCategoryFromCursor)
    }

    override fun observeSurveyLinks(): Flowable<List<Category>> {
        // Only categories flagged with show_in_filters = 1 are returned.
        return queryList(buildFeaturedSessionCategoryQuery(), this::sessionCategoryFromCursor)
    }

    /**
     * Query a table in the database by the supplied [SqlQuery].
     *
     * @param [query] provides the SQL to execute in the database.
     * @param [cursorTransform] transforms the returned rows into a different [T].
     */
    protected open fun <T> queryList(
        query: SqlQuery,
        cursorTransform: (Cursor) -> T
    ): Flowable<List<T>> {
        // Shared by the category observers; subclasses can override it to change how a query and
        // row transform are run against each emitted database.
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { sqLiteDatabase ->
            runQuery(query, cursorTransform, sqLiteDatabase)
        }
    }

    /**
     * Parse [DataExtensionModel] from provided database [cursor].
     */
    protected open fun extraDataFromCursor(cursor: Cursor, typeMap: Map<String, EventType>): DataExtensionModel {
        // Column 0 holds the parent event id; it is used both as the model's first field and as
        // the key into typeMap.
        val parentId = cursor.getString(0)
        // Any event that is not found in typeMap, including every event when the type tables were
        // missing and the map is empty, falls back to the default type.
        val type: EventType = typeMap[parentId] ?: DefaultEventTypes.defaultType()
        return DataExtensionModel(parentId, cursor.getString(1), cursor.getString(2), type)
    }

    /**
     * Parses a `yyyy-MM-dd HH:mm:ss` UTC value from the given column, caching results by their text.
     */
    private fun parseDateTime(cursor: Cursor, columnIndex: Int): ZonedDateTime? {
        // A SQL NULL in the column yields null here and the method returns null without touching
        // the cache.
        val timeStr: String? = cursor.getString(columnIndex)
        return if (timeStr == null) {
            null
        } else if (dateTimeCache.containsKey(timeStr)) {
            dateTimeCache[timeStr]
        } else {
            try {
                // The separator checks pin the exact fixed-width layout, so a text with a 'T'
                // separator, fractional seconds or a zone suffix fails here with
                // IllegalArgumentException and becomes null.
                require(timeStr.length == 19) { "Required string length of 19, found ${timeStr.length}" }
                require(timeStr[4] == '-') { "Missing required '-' at index 4" }
                require(timeStr[7] == '-') { "Missing required '-' at index 7" }
                require(timeStr[10] == ' ') { "Missing required ' ' at index 10" }
                require(timeStr[13] == ':') { "Missing required ':' at index 13" }
                require(timeStr[16] == ':') { "Missing required ':' at index 16" }
                // Each digit is read by position and weighted by its place value, for example the
                // characters '2','0','1','9' give 2*1000 + 0*100 + 1*10 + 9 = 2019.
                val year = Character.digit(timeStr[0], 10) * 1000 +
                        Character.digit(timeStr[1], 10) * 100 +
                        Character.digit(timeStr[2], 10) * 10 +
                        Character.digit(timeStr[3], 10)
                // Month digits '0','7' give 0*10 + 7 = 7; the same two-digit pattern is used for
                // day, hour, minute and second.
                val month = Character.digit(timeStr[5], 10) * 10 + Character.digit(timeStr[6], 10)
                val day = Character.digit(timeStr[8], 10) * 10 + Character.digit(timeStr[9], 10)
                val hour = Character.digit(timeStr[11], 10) * 10 + Character.digit(timeStr[12], 10)
                val minute = Character.digit(timeStr[14], 10) * 10 + Character.digit(timeStr[15], 10)
                val second = Character.digit(timeStr[17], 10) * 10 + Character.digit(timeStr[18], 10)
                // Values are taken as UTC with zero nanoseconds; an out-of-range field such as
                // month 13 or hour 25 makes ZonedDateTime.of throw DateTimeException, which is
                // caught below.
                val dateTimeStr = ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC)
                // Caching after validation keeps only valid results in the map.
                dateTimeCache[timeStr] = dateTimeStr
                dateTimeStr
            } catch (e: DateTimeException) {
                // A bad timestamp is logged and treated as missing instead of failing the whole
                // query.
                LogUtil.logDebug("LocalDatabaseSource", "Error parsing database DateTime string: $timeStr")
                null
            } catch (e: IllegalArgumentException) {
                LogUtil.logDebug("LocalDatabaseSource", "Error parsing database DateTime string: $timeStr")
                null
            }
        }
    }

    /**
     * Parse [Session] from provided database [cursor].
     */
    protected open fun eventFromCursor(cursor: Cursor): Session? {
        // Column positions 0 to 9 are read by index, so they must line up with the order of
        // EventColumns.columns used by every event query.
        val timeStart: ZonedDateTime? = parseDateTime(cursor, 2)
        val timeStop: ZonedDateTime? = parseDateTime(cursor, 3)
        // A row missing either time, or having one that cannot be parsed, yields null rather than
        // a Session, which is why callers return List<Session?>.
        return if (timeStart != null && timeStop != null) {
            // Columns 7 and 8 hold comma-separated ids; the first become MeetingIds of the linked
            // event type and the second of the linked session type, and both lists are
            // concatenated in that order.
            val types: List<MeetingId> = parseTypesCsv(SessionTypes.linkedEventType(), cursor.getString(7))
            val sessionTypes = parseTypesCsv(SessionTypes.linkedSessionType(), cursor.getString(8))
            Session(
                cursor.getString(0),
                cursor.getString(1),
                timeStart,
                timeStop,
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                types + sessionTypes,
                cursor.getString(9)
            )
        } else null
    }

    /**
     * For example "12, 15" gives two MeetingIds with ids "12" and "15", since each piece is
     * trimmed; null or "" gives an empty list, but a trailing comma would produce one id that is
     * an empty string.
     */
    private fun parseTypesCsv(type: EventType, typesCsv: String?): List<MeetingId> {
        return when {
            typesCsv.isNullOrEmpty() -> emptyList()
            else -> typesCsv.split(",").map { MeetingId(type, it.trim()) }
        }
    }

    /**
     * Parse [Category] from provided database [cursor].
     */
    protected open fun sessionCategoryFromCursor(cursor: Cursor): Category {
        // Reads the category id and name as non-null strings from columns 0 and 1.
        val id: String = cursor.getString(0)
        val name: String = cursor.getString(1)
        // Column 3 is read as a nullable string and stored as parentId, and column 2 as a nullable
        // Int stored as sortOrder.
        val expiresAt = cursor.getStringOrNull(3)
        val version = cursor.getIntOrNull(2)
        return Category(
            id = id,
            name = name,
            parentId = expiresAt,
            sortOrder = version,
        )
    }

    /**
     * Parse [Category] from provided database [cursor].
     */
    protected open fun venueCategoryFromCursor(cursor: Cursor): Category {
        // Reads exactly the same columns as sessionCategoryFromCursor; the two are kept as
        // separate open methods so subclasses can change one table's mapping without the other.
        val id: String = cursor.getString(0)
        val name: String = cursor.getString(1)
        val expiresAt = cursor.getStringOrNull(3)
        val version = cursor.getIntOrNull(2)
        return Category(
            id = id,
            name = name,
            parentId = expiresAt,
            sortOrder = version,
        )
    }

    /**
     * Selects only categories marked to show in filters, using the columns from
     * EventCategoryColumns.
     */
    protected open fun buildFeaturedSessionCategoryQuery(): SqlQuery {
        return SqlQuery.Builder().table("event_category")
            .where("event_category.show_in_filters = 1")
            .columns(EventCategoryColumns.columns).build()
    }

    /**
     * Event query used when the type tables are missing: it joins venue and the Allowed visibility
     * table but applies no type filter.
     */
    protected open fun buildEventQuery(): SqlQuery {
        val query: SqlQuery = SqlQuery.Builder()
            .table("event")
            .columns(EventColumns.columns)
            .build()

        // LEFT JOIN keeps events with no venue, whose venue columns then come back as NULL.
        query.appendSql(" LEFT JOIN venue ON")
        query.appendSql("event.venue = venue.serial")

        query.appendSql(" LEFT JOIN Allowed ON")
        // Allowed.id is text, so the event serial is cast to text for the join to match.
        query.appendSql(" CAST (event.serial as TEXT) = Allowed.id")

        // COALESCE treats a NULL is_tba as 0, so events with no flag are kept and only those with
        // is_tba = 1 are excluded.
        query.appendSql(" WHERE COALESCE(event.is_tba, 0) != 1")
        // These conditions on Allowed sit in the WHERE clause, so an event with no Allowed row is
        // dropped even though the join is a LEFT JOIN.
        query.appendSql(" AND Allowed.type = 'event'")
        query.appendSql(" AND Allowed.allowed != " + InvisibleColumnIndex.columnValue)
        return query
    }


    /**
     * Selects every venue category with no condition.
     */
    protected open fun buildVenueCategoryQuery(): SqlQuery {
        return SqlQuery.Builder().table("venue_category").columns(VenueCategoryColumns.columns).build()
    }

    /**
     * Build a [SqlQuery] to select [DataExtensionModel]s for the supplied [keys].
     */
    protected open fun buildDataExtensionQuery(keys: List<String>): SqlQuery {
        // Each key is wrapped in single quotes and joined with ", ", so the keys "a" and "b" give
        // key in ('a', 'b').
        return SqlQuery.Builder()
            .table("data_extensions")
            .where("data_extensions.table_name == 'e' ")
            .where(" AND ")
            .where("data_extensions.key in (" + keys.joinToString { "'$it'" } + ")")
            .columns(DataExtensionColumns.columns)
            .build()
    }

    /**
     * Build a [SqlQuery] to select ranked events with their value for the supplied [featuredPhraseKey].
     */
    private fun buildFeaturedPhraseQuery(featuredPhraseKey: String): SqlQuery {
        // Returns one row per ranked event with the serial in column 0 and the extension value in
        // column 1, which queryFeaturedPhrases reads by those positions.
        return SqlQuery.Builder()
            .table("event")
            .columns(arrayOf("event.serial", "data_extensions.value"))
            .build().apply {
                // LEFT JOIN keeps ranked events that have no extension for the key; their value
                // column is NULL.
                appendSql(" LEFT JOIN data_extensions")
                appendSql(" ON event.serial = (")
                appendSql(" SELECT data_extensions.serial_ref")
                // The key is inserted between double quotes directly into the SQL text.
                appendSql(" WHERE data_extensions.key = \"$featuredPhraseKey\"")
                appendSql(")")
                // Only events with a non-null rank are returned, whether or not they matched an
                // extension.
                appendSql(" WHERE event.rank IS NOT NULL")
            }
    }

    /**
     * Build a [SqlQuery] to query [Session]s filtered using the supplied [SessionsFilter].
     */
    protected open fun buildFilteredEventsQuery(filter: SessionsFilter): SqlQuery {
        // DISTINCT is needed because the category joins go through the closure table, so an event
        // in a category with several ancestors would otherwise appear once per ancestor.
        return SqlQuery.Builder().table("event").distinct(true).columns(EventColumns.columns)
            .build().apply {

                appendSql(" LEFT JOIN event_event_category_links ON")
                appendSql("event.serial = event_event_category_links.event")

                appendSql(" LEFT JOIN event_category_closure ON")
                // Joining through event_category_closure links each event's category to its
                // ancestors, so a parent category id in the filter also matches events filed under
                // its child categories.
                appendSql("event_event_category_links.event_category = event_category_closure.child_ref")

                appendSql(" LEFT JOIN event_category ON")
                appendSql("event_category_closure.parent_ref = event_category.serial")

                appendSql(" LEFT JOIN venue ON")
                appendSql("event.venue = venue.serial")

                appendSql(" LEFT JOIN Allowed ON")
                appendSql(" CAST(event.serial as TEXT) = Allowed.id")

                appendSql(" WHERE COALESCE(event.is_tba, 0) != 1")
                appendSql(" AND Allowed.type = 'event'")
                appendSql(" AND Allowed.allowed != ${InvisibleColumnIndex.columnValue}")
                // Keeps events typed 'Session' together with events that have no type link at all;
                // an event linked only to other types is left out.
                appendSql(" AND (event.serial IN (${buildSessionEventIdsSql()})")
                appendSql(" OR event.serial NOT IN (${buildNonSessionEventIdsSql()})")
                appendSql(")")
                // Bounds are formatted as UTC text in the same fixed layout as the stored values,
                // so the plain string comparison follows time order; a null bound adds no
                // condition.
                filter.timeStart?.let { start ->
                    appendSql(" AND event.time_start >= '${formatUtcTimestamp(start)}'")
                }

                filter.timeStop?.let { start ->
                    appendSql(" AND event.time_stop <= '${formatUtcTimestamp(start)}'")
                }
                filter.categoryIds?.let {
                    // Category ids are joined with ", " and no quotes, so they are compared as raw
                    // SQL values.
                    appendSql(" AND event_category.serial in (${it.joinToString()})")
                }

            }
    }

    /**
     * Query with filters that removes any session type filters - for use when type tables absent.
     */
    protected open fun buildFilteredEventsNoTypesQuery(filter: SessionsFilter): SqlQuery {
        // Same filters as buildFilteredEventsQuery but without the Session/untyped clause, whose
        // subqueries would reference type tables that may not exist.
        return SqlQuery.Builder().table("event").distinct(true).columns(EventColumns.columns)
            .build().apply {

                appendSql(" LEFT JOIN event_event_category_links ON")
                appendSql("event.serial = event_event_category_links.event")

                appendSql(" LEFT JOIN event_category_closure ON")
                appendSql("event_event_category_links.event_category = event_category_closure.child_ref")

                appendSql(" LEFT JOIN event_category ON")
                appendSql("event_category_closure.parent_ref = event_category.serial")

                appendSql(" LEFT JOIN venue ON")
                appendSql("event.venue = venue.serial")

                appendSql(" LEFT JOIN Allowed ON")
                appendSql(" CAST(event.serial as TEXT) = Allowed.id")

                appendSql(" WHERE COALESCE(event.is_tba, 0) != 1")
                appendSql(" AND Allowed.type = 'event'")
                appendSql(" AND Allowed.allowed != ${InvisibleColumnIndex.columnValue}")
                // Time and category filters behave as in the type-aware query: null fields add
                // nothing.
                filter.timeStart?.let { start ->
                    appendSql(" AND event.time_start >= '${formatUtcTimestamp(start)}'")
                }

                filter.timeStop?.let { start ->
                    appendSql(" AND event.time_stop <= '${formatUtcTimestamp(start)}'")
                }
                filter.categoryIds?.let {
                    appendSql(" AND event_category.serial in (${it.joinToString()})")
                }

            }
    }

    /**
     * Used by queryEvents when all type tables exist: the standard visibility filters plus the
     * rule that keeps Session-typed and untyped events.
     */
    protected open fun buildEventsWithoutSessionsQuery(): SqlQuery {
        return SqlQuery.Builder()
            .table("event")
            .columns(EventColumns.columns)
            .build().apply {
                appendSql(" LEFT JOIN venue ON")
                appendSql("event.venue = venue.serial")

                appendSql(" LEFT JOIN Allowed ON")
                appendSql(" CAST (event.serial as TEXT) = Allowed.id")

                appendSql(" WHERE COALESCE(event.is_tba, 0) != 1")
                appendSql(" AND Allowed.type = 'event'")
                appendSql(" AND Allowed.allowed != ${InvisibleColumnIndex.columnValue}")
                appendSql(" AND (event.serial IN (${buildSessionEventIdsSql()})")
                appendSql(" OR event.serial NOT IN (${buildNonSessionEventIdsSql()})")
                appendSql(")")
            }
    }

    /**
     * Returns event id and type name pairs, read back by position in queryEventTypeMap.
     */
    private fun buildEventTypeLinksQuery(eventIds: List<String>): SqlQuery {
        return SqlQuery.Builder()
            .table("type_event_links")
            .columns(arrayOf("type_event_links.event_id", "type.name"))
            .build().apply {
                appendSql(" JOIN type ON")
                appendSql("type_event_links.type_id = type.id")

                appendSql(" JOIN type_definition ON")
                appendSql("type.id = type_definition.type_id")
                // The table_name condition and the id list below are appended to the
                // type_definition join condition; with an inner join this still drops rows that
                // fail them.
                appendSql(" AND type_definition.table_name = ('event')")

                // An empty id list adds no id condition, so every event's type links are returned.
                if (eventIds.isNotEmpty()) {
                    // Ids are joined with ", " and no quotes.
                    appendSql(" AND type_event_links.event_id in (${eventIds.joinToString()})")
                }
            }
    }

    /**
     * Build a query for select sessions by their [EventType]s, or if [sessionIds] supplied
     * return the [EventType] for each supplied session id.
     *
     * Session [EventType]s include private and invite sessions.
     */
    private fun buildSpecialSessionsQuery(eventTypes: List<String>, sessionIds: List<String> = emptyList()): SqlQuery {
        // type.name is appended after the event columns, so it is always the last column;
        // sessionTypesById reads it with columnCount - 1.
        return SqlQuery.Builder()
            .table("event")
            .columns(EventColumns.columns + arrayOf("type.name"))
            .build().apply {
                // Inner joins mean only events with at least one type link appear; an event with
                // several matching types appears once per type.
                appendSql(" JOIN type_event_links ON")
                appendSql("event.serial = type_event_links.event_id")

                appendSql(" JOIN type ON")
                appendSql("type_event_links.type_id = type.id")

                appendSql(" JOIN type_definition ON")
                appendSql("type.id = type_definition.type_id")

                appendSql(" LEFT JOIN venue ON")
                appendSql("event.venue = venue.serial")

                appendSql(" LEFT JOIN Allowed ON")
                appendSql(" CAST (event.serial as TEXT) = Allowed.id")

                appendSql(" WHERE COALESCE(event.is_tba, 0) != 1")
                appendSql(" AND Allowed.type = 'event'")

                appendSql(" AND Allowed.allowed != ${InvisibleColumnIndex.columnValue}")
                appendSql(" AND type_definition.table_name = ('event')")
                // Type names are single-quoted; an empty list applies no type-name filter.
                if (eventTypes.isNotEmpty()) {
                    val x = eventTypes.joinToString { "'$it'" }
                    appendSql(
                            " AND type.name IN (" +
                            x +
                        ")"
                    )
                }
                // An empty id list applies no id filter, which is the default used by
                // queryPrivateSessionEvents and queryEntriesByKeys.
                if (sessionIds.isNotEmpty()) {
                    val x = sessionIds.joinToString()
                    appendSql(
                        " AND event.serial IN (" +
                                x +
                            ")"
                    )
                }
            }
    }

    /**
     * DISTINCT on tbl_name makes the row count equal the number of listed tables that exist, for
     * example 2 when only type and type_event_links are present, which callers compare against
     * eventTableNames.size.
     */
    private fun buildTableCheckQuery(): SqlQuery {
        return SqlQuery.Builder()
            .table("sqlite_master")
            .distinct(true)
            .columns(arrayOf("tbl_name"))
            .where("tbl_name in (${eventTableNames.joinToString { "'$it'" }})")
            .build()
    }

    /**
     * Subquery text returning serials of events whose type is named 'Session'; it is embedded
     * inside IN (...) rather than run on its own.
     */
    private fun buildSessionEventIdsSql(): String {
        return SqlQuery.Builder().table("event").columns(arrayOf("event.serial")).build().apply {
            appendSql(" JOIN type_event_links ON")
            appendSql("event.serial = type_event_links.event_id")

            appendSql(" JOIN type ON")
            appendSql("type_event_links.type_id = type.id")

            appendSql(" JOIN type_definition ON")
            appendSql("type.id = type_definition.type_id")

            appendSql(" WHERE type.name IN ('Session')")
            appendSql(" AND type_definition.table_name = ('event')")
        }.sql
    }

    /**
     * Subquery text returning every event id that has any type link, used with NOT IN to find
     * untyped events.
     */
    private fun buildNonSessionEventIdsSql(): String {
        return SqlQuery.Builder()
            .table("type_event_links")
            .columns(arrayOf("type_event_links.event_id"))
            .build()
            .sql
    }

    /**
     * Converts to the same instant in UTC before formatting, so a time of 10:00:00 at offset
     * +02:00 is written with 08:00:00; Locale.US keeps the digits ASCII.
     */
    private fun formatUtcTimestamp(dt: ZonedDateTime): String {
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US)
        return dt.toOffsetDateTime()
            .atZoneSameInstant(ZoneOffset.UTC)
            .format(formatter)
    }

    /**
     * The helpers live here and take the source as a parameter, so they use only the instance
     * members they are given plus the shared constants.
     */
    companion object {

        /**
         * These names are compared with type.name from the database both to build queries and to
         * pick session types.
         */
        private const val SESSION_TYPE_PRIVATE = "Private Session"
        private const val SESSION_TYPE_INVITE = "Invite Session"

        /**
         * Executes a query from the supplied [SQLiteDatabase].
         */
        private fun queryEvents(source: LocalDatabaseSource, database: SQLiteDatabase): List<Session?> {
            // Each helper checks that the database is open before querying, and throws so that the
            // Flowable ends with an error.
            if (!database.isOpen) throw SQLiteException("Database is closed")
            // use closes the cursor once the count is read.
            val tablesExist = database.rawQuery(source.buildTableCheckQuery()).use {
                it.count == source.eventTableNames.size
            }
            val query = when {
                // With the type tables present, only Session-typed and untyped events are
                // returned; otherwise all visible events are.
                tablesExist -> source.buildEventsWithoutSessionsQuery()
                else -> source.buildEventQuery()
            }
            // Each row goes through eventFromCursor, so rows without usable times become null
            // entries rather than being removed.
            return database.rawQuery(query)
                .use { cursor ->
                    cursor.toSequence().map { source.eventFromCursor(it) }.toList()
                }
        }

        /**
         * Executes a query from the supplied [SQLiteDatabase].
         */
        private fun queryEntriesByKeys(
            source: LocalDatabaseSource,
            keys: List<String>,
            sessionIds: List<String>,
            database: SQLiteDatabase
        ): List<DataExtensionModel> {
            if (!database.isOpen) throw SQLiteException("Database is closed")
            val tableCheckCount: Int = database.rawQuery(source.buildTableCheckQuery()).use {
                it.count
            }

            val typeMap: Map<String, EventType> = when {
                // Session types are looked up only when all three type tables exist; otherwise
                // every model gets the default type.
                tableCheckCount == source.eventTableNames.size ->
                    sessionTypesById(
                        database,
                        source.buildSpecialSessionsQuery(listOf(SESSION_TYPE_PRIVATE)),
                        sessionIds
                    )
                else -> emptyMap()
            }
            // Each row is mapped with the type map built above, so the order of the two queries
            // matters.
            return database.rawQuery(source.buildDataExtensionQuery(keys))
                .use { cursor ->

                    cursor.toSequence().map { source.extraDataFromCursor(it, typeMap) }.toList()
                }
        }

        /**
         * Executes a query from the supplied [SQLiteDatabase].
         */
        private fun queryFeaturedPhrases(
            source: LocalDatabaseSource,
            featuredPhraseKey: String,
            database: SQLiteDatabase
        ): List<FeaturedSession> {
            if (!database.isOpen) throw SQLiteException("Database is closed")
            // Builds serial to value pairs; toMap keeps the last value when a serial appears in
            // more than one row.
            val sessionIdIndexesMap: Map<String, String?> = database.rawQuery(source.buildFeaturedPhraseQuery(featuredPhraseKey)).use { cursor ->
                cursor.toSequence().map {
                    // isNull is checked first so a missing extension value is kept as null instead
                    // of relying on getString.
                    Pair(it.getString(0), if (it.isNull(1)) null else it.getString(1))
                }.toMap()
            }
            val tableCheckCount = database.rawQuery(source.buildTableCheckQuery()).use {
                it.count
            }
            val typeMap: Map<String, EventType> = when {
                tableCheckCount == source.eventTableNames.size ->
                    sessionTypesById(
                        database,
                        source.buildSpecialSessionsQuery(listOf(SESSION_TYPE_PRIVATE), sessionIdIndexesMap.keys.toList()),
                        sessionIdIndexesMap.keys
                    )
                else -> emptyMap()
            }
            // Each featured event becomes a MeetingId typed from the map, or the default type when
            // it is not a private session or the type tables are missing.
            return sessionIdIndexesMap.entries.map { entry ->
                FeaturedSession(
                    objectIdentifier = MeetingId(type = typeMap[entry.key] ?: DefaultEventTypes.defaultType(), id = entry.key),
                    featuredPhrase = entry.value,
                )
            }.toList()
        }

        /**
         * Executes a query from the supplied [SQLiteDatabase].
         */
        private fun queryEventsByFilter(
            source: LocalDatabaseSource,
            filter: SessionsFilter,
            database: SQLiteDatabase
        ): List<Session?> {
            if (!database.isOpen) throw SQLiteException("Database is closed")
            val tableCheckCount = database.rawQuery(source.buildTableCheckQuery()).use {
                it.count
            }

            // The no-types variant is chosen whenever fewer than three type tables are found, so
            // the filter still works but without the Session/untyped rule.
            val query: SqlQuery = when {
                tableCheckCount == source.eventTableNames.size -> source.buildFilteredEventsQuery(filter)
                else -> source.buildFilteredEventsNoTypesQuery(filter)
            }
            return database.rawQuery(query)
                .use { cursor ->
                    cursor.toSequence().map { source.eventFromCursor(it) }.toList()
                }
        }

        /**
         * Executes a query from the supplied [SQLiteDatabase].
         */
        private fun <T> runQuery(
            query: SqlQuery,
            cursorTransform: (Cursor) -> T,
            database: SQLiteDatabase
        ): List<T> {
            // Unlike the other helpers, this makes no table check, so its query must only
            // reference tables that are known to exist.
            if (!database.isOpen) throw SQLiteException("Database is closed")
            return database.rawQuery(query).use { cursor ->
                cursor.toSequence().map { cursorTransform(it) }.toList()
            }
        }

        /**
         * Loads [Session]s with private [EventType]s from the database.
         */
        private fun queryPrivateSessionEvents(source: LocalDatabaseSource, database: SQLiteDatabase): List<Session?> {
            if (!database.isOpen) throw SQLiteException("Database is closed")
            val tableCheckCount = database.rawQuery(source.buildTableCheckQuery()).use {
                it.count
            }

            // The early return inside when skips the query entirely and returns an empty list when
            // the type tables are incomplete.
            val query = when {
                tableCheckCount == source.eventTableNames.size ->
                    source.buildSpecialSessionsQuery(listOf(SESSION_TYPE_PRIVATE))
                else -> return emptyList()
            }
            return database.rawQuery(query).use { cursor ->
                cursor.toSequence().map { source.eventFromCursor(it) }.toList()
            }
        }

        /**
         * Returns a mapping of event id to [MeetingId] for the associated events.
         */
        private fun queryEventTypeMap(
            source: LocalDatabaseSource,
            ids: List<String>,
            database: SQLiteDatabase
        ): Map<String, MeetingId> {
            if (!database.isOpen) throw SQLiteException("Database is closed")
            val tableCheckCount = database.rawQuery(source.buildTableCheckQuery()).use {
                it.count
            }

            val query = when {
                // An empty ids list returns type links for all events, not none.
                tableCheckCount == source.eventTableNames.size -> source.buildEventTypeLinksQuery(ids)
                else -> return emptyMap()
            }
            // LinkedHashMap keeps cursor order; an event with several type rows keeps only the
            // last one, because each row overwrites the earlier entry.
            val map: MutableMap<String, MeetingId> = LinkedHashMap()
            database.rawQuery(query).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    val typeName = cursor.getString(1)
                    // Only the two named session types are given special EventTypes; any other
                    // name maps to the default type.
                    val type: EventType = when (typeName) {
                        SESSION_TYPE_PRIVATE -> SessionTypes.privateSession()
                        SESSION_TYPE_INVITE -> SessionTypes.inviteSession()
                        else -> DefaultEventTypes.defaultType()
                    }
                    map[id] = MeetingId(type, id)
                }
            }
            return map
        }

        /**
         * Create a `Map` relating the [Session] ids to their [EventType]s from the supplied database.
         *
         * @param database contains the [Session] entries.
         * @param query provides a [SqlQuery] to load map of [Session] to [EventType] from the database.
         * @param sessionIds provides a list to filter the returned [Session] ids/keys in the map.
         */
        private fun sessionTypesById(
            database: SQLiteDatabase,
            query: SqlQuery,
            sessionIds: Collection<String>
        ): Map<String, EventType> {
            // Returns only the ids in sessionIds, each with the type of its last matching row.
            val map: MutableMap<String, EventType> = LinkedHashMap()
            database.rawQuery(query).use { cursor ->
                while (cursor.moveToNext()) {
                    val id = cursor.getString(0)
                    // contains on a List is a linear scan for each row, while the featured-phrase
                    // caller passes a key set.
                    if (sessionIds.contains(id)) {
                        // Reads the type name from the last column, which relies on
                        // buildSpecialSessionsQuery appending type.name after the event columns.
                        val typeName = cursor.getString(cursor.columnCount - 1)
                        val type: EventType = when (typeName) {
                            SESSION_TYPE_PRIVATE -> SessionTypes.privateSession()
                            SESSION_TYPE_INVITE -> SessionTypes.inviteSession()
                            else -> DefaultEventTypes.defaultType()
                        }
                        map[id] = type
                    }
                }
            }
            return map
        }
    }
}
