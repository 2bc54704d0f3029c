/*
 * Reads and writes surveys, their items and their links in an SQLCipher database, and returns each
 * operation as a Flowable of SurveyUpdate. The database handle arrives asynchronously from
 * databaseObservable. Until it arrives, or while it is closed, both operations complete without
 * emitting. A read first runs a survey query chosen by link type, then one item query for all
 * returned ids, and attaches the grouped items to each survey by copy. A write stores surveys,
 * items and links in one transaction, so a failed write leaves none of them stored.
 */
package app.survey.store

import android.content.ContentValues
import android.database.Cursor
import app.extensions.asObservable
import app.extensions.closeQuietly
import app.extensions.rawQuery
import app.rx.deferBuffered
import app.util.AndroidUtils
import app.util.LogUtil
import app.util.SqlQuery
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyTable
import io.reactivex.Flowable
import io.reactivex.Observable
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import io.reactivex.schedulers.Schedulers
import tc.Survey2
import tc.SurveyDataSource
import tc.SurveyItemModel
import tc.SurveyItemTransformer
import tc.SurveyLink
import tc.SurveyLinkQuery
import tc.SurveyUpdate

class SqlSurveyRepository(
    private val databaseObservable: Observable<SQLiteDatabase>,
    private val surveyItemTransformer: SurveyItemTransformer
) : SurveyDataSource {

    /**
     * Latest database emitted by databaseObservable, assigned from an io thread; it stays null
     * until the first emission, and both public operations treat null as nothing to do.
     */
    private var database: SQLiteDatabase? = null

    init {
        databaseObservable
            .subscribeOn(Schedulers.io())
            .subscribe { database = it }
    }

    /**
     * Builds the query for surveys of link type "all" from the survey table alone, with no join on
     * links. It keeps only active, visible rows of the given type, optionally narrowed to one
     * link_parent. Any other linkType fails the require with IllegalArgumentException; getSurveys
     * checks the type before choosing this builder.
     */
    private fun buildAllLinksQuery(linkQuery: SurveyLinkQuery): SqlQuery {
        val sqb = SqlQuery.Builder()

        require("all" == linkQuery.linkType) {
            "Attempting to build a link query for all with type ${linkQuery.linkType}"
        }
        // The first fragment has no leading AND and each later one starts with one; new conditions
        // must follow that pattern.
        sqb.table("survey")
            .columns(SurveyTable.COLUMNS)
            .whereWithArgs(" active = ? ", 1)
            .whereWithArgs(" AND visible = ? ", 1)
            .whereWithArgs(" AND link_type = ? ", linkQuery.linkType)
            .whereWithArgs(" AND type = ? ", linkQuery.type)

        //if a parent exists, search for "all" links with the parent.
        if (linkQuery.linkParent != null) {
            sqb.whereWithArgs(" AND link_parent = ? ", linkQuery.linkParent)
        }

        return sqb.build()
    }

    /**
     * Builds the query for surveys reached through a link row, using a LEFT JOIN of survey to the
     * link table on the survey id.
     */
    private fun buildLinksQuery(linkQuery: SurveyLinkQuery): SqlQuery {
        val sqb = SqlQuery.Builder()
        val linkTable = LinkTable

        sqb.table(
            "survey LEFT JOIN " +
                    linkTable.TABLE_NAME +
                    " ON survey.id = " +
                    linkTable.TABLE_NAME +
                    "." +
                    linkTable.SURVEY_ID
        )
            .columns(SurveyTable.COLUMNS)

        // active is qualified with survey because the link table's active column is also
        // referenced in this query.
        sqb.whereWithArgs(" survey.active = ? ", 1)
            .whereWithArgs(" AND visible = ? ", 1)
            .whereWithArgs(" AND link_type = ? ", linkQuery.linkType)
            .whereWithArgs(" AND type = ? ", linkQuery.type)

        if (linkQuery.linkParent != null) {
            sqb.whereWithArgs(" AND link_parent = ? ", linkQuery.linkParent)
        }

        if (linkQuery.target != null) {
            sqb.whereWithArgs(" AND " + linkTable.TARGET_TYPE + " = ? ", linkQuery.target.objectType)
                .whereWithArgs(" AND " + linkTable.TARGET_ID + " = ? ", linkQuery.target.id)
                .whereWithArgs(" AND " + linkTable.TABLE_NAME + "." + linkTable.ACTIVE + " = ? ", 1)
        } else {
            // Without a target, the IS NULL checks match links stored without a target. Because
            // the LEFT JOIN fills link columns with NULL, they also match surveys that have no
            // link row at all.
            sqb.where(" AND " + linkTable.TARGET_TYPE + " IS NULL ")
                .where(" AND " + linkTable.TARGET_ID + " IS NULL ")
        }

        return sqb.build()
    }

    /**
     * Selects active items ordered by survey id and then by order, so rows for one survey arrive
     * together and already sorted.
     */
    private fun buildSurveyItemsQuery(surveyIds: List<String>): SqlQuery {
        val itemTable = SurveyItemTable

        val sqb = SqlQuery.Builder()
            .table(itemTable.TABLE_NAME)
            .columns(itemTable.COLUMNS)
            .whereWithArgs(itemTable.ACTIVE + " = ?", 1)
            .orderBy(itemTable.SURVEY_ID + ", " + itemTable.ORDER)

        // An empty id list adds no IN clause, so the query would return the active items of every
        // survey; getSurveys only calls this with a non-empty list.
        if (surveyIds.isNotEmpty()) {
            // Placeholders are built for surveyIds.size values, and the ids are bound as the
            // matching arguments rather than written into the SQL text.
            val placeholders = AndroidUtils.buildSqlPlaceholders(surveyIds.size)

            sqb.whereWithArgs(
                " AND " + itemTable.SURVEY_ID + " in (" + placeholders + ")",
                *surveyIds.toTypedArray()
            )
        }

        return sqb.build()
    }

    /**
     * Loads active items for the given surveys in its own transaction and groups them by survey
     * id, keeping the query's order inside each list. Example: rows (s1, order 0), (s1, order 1),
     * (s2, order 0) give {s1: [first, second], s2: [third]}. Records for which toModel returns
     * null are dropped.
     */
    private fun loadSurveyItems(
        db: SQLiteDatabase,
        surveyIds: List<String>
    ): Map<String, List<SurveyItemModel>> {
        var result: Map<String, List<SurveyItemModel>> = emptyMap()

        db.beginTransaction()

        var cursor: Cursor? = null
        try {
            // result is assigned only after the whole cursor is read, so partial data is never
            // returned. An SQLiteException is passed on to the caller.
            val mappedResults = mutableMapOf<String, MutableList<SurveyItemModel>>()

            cursor = db.rawQuery(buildSurveyItemsQuery(surveyIds))

            // The map lambda reads the current row from the cursor itself, not the emitted value,
            // so it relies on each emission arriving while the cursor sits on that row.
            cursor.asObservable().map { cursor.cursorToSurveyItem() }.forEach { dbRecord ->
                val list = mappedResults.getOrPut(dbRecord.surveyId) { mutableListOf() }

                surveyItemTransformer.toModel(dbRecord)?.let(list::add)
            }

            result = mappedResults

            db.setTransactionSuccessful()

        } catch (e: SQLiteException) {
            LogUtil.logDebug(db.toString(), "SQLException:  " + e.message)
            // The finally block still ends the transaction without marking it successful and
            // closes the cursor.
            throw e
        } finally {
            db.endTransaction()
            cursor?.closeQuietly()
        }

        return result
    }

    /**
     * Lazily turns each item into ContentValues, passing toRaw its position in survey.items and
     * the survey id; nothing is built until saveSurveys iterates it inside its transaction.
     */
    private fun buildItemValues(survey: Survey2): Sequence<ContentValues> {
        return survey.items.asSequence()
            .mapIndexed { index, surveyItem ->
                surveyItemTransformer.toRaw(index, survey.id, surveyItem)
            }
            .map { rawSurveyItem -> rawSurveyItem.surveyItemToValues() }
    }

    /**
     * Emits one SurveyUpdate.Surveys, which is empty when no survey matches, and then completes.
     * Survey rows are read with an empty item lookup, and items from loadSurveyItems are attached
     * afterwards; a survey with no items gets an empty list.
     */
    override fun getSurveys(surveyLink: SurveyLinkQuery): Flowable<SurveyUpdate> {
        // A null or closed database makes the stream complete with no value.
        return deferBuffered { source ->
            database?.takeIf { it.isOpen }?.let { db ->
                var dbRecords: List<Survey2> = emptyList()
                var surveyCursor: Cursor? = null
                db.beginTransaction()
                try {
                    surveyCursor = if ("all" == surveyLink.linkType) {
                        db.rawQuery(buildAllLinksQuery(surveyLink))
                    } else {
                        db.rawQuery(buildLinksQuery(surveyLink))
                    }
                    dbRecords = surveyCursor.asObservable()
                        .map { surveyCursor.cursorToSurvey(emptyMap()) }
                        .toList()

                    db.setTransactionSuccessful()

                } catch (e: SQLiteException) {
                    // On failure the error is passed to subscribers.
                    LogUtil.logDebug(db.toString(), "SQLException:  " + e.message)
                    source.tryOnError(e)
                    // Returning from let yields Unit, so the elvis fallback does not also call
                    // onComplete after the error.
                    return@let
                } finally {
                    db.endTransaction()
                    surveyCursor?.closeQuietly()
                }

                var update = SurveyUpdate.Surveys(emptyList())
                if (dbRecords.isNotEmpty()) {
                    val surveyIds = dbRecords.map(Survey2::id)
                    // The item load runs in a second, separate transaction that starts after the
                    // survey read has ended.
                    val itemMap = try {
                        loadSurveyItems(db, surveyIds)
                    } catch (e: SQLiteException) {
                        source.tryOnError(e)
                        return@let
                    }

                    val surveys = dbRecords.map { dbRecord ->
                        val items = itemMap[dbRecord.id] ?: emptyList()

                        dbRecord.copy(items = items)
                    }

                    update = SurveyUpdate.Surveys(surveys)
                }

                // A cancelled subscriber gets no value, but onComplete is still called.
                if (!source.isCancelled) {
                    source.onNext(update)
                }
                source.onComplete()
            } ?: source.onComplete()
        }

    }

    /**
     * Writes surveys, then their items, then links, all with replaceOrThrow, so a row whose key
     * already exists is replaced rather than added twice. setTransactionSuccessful runs only after
     * all three loops, so an SQLiteException from any write rolls back every row of the call. The
     * emitted update holds the surveys as passed in, not as re-read from the database.
     */
    override fun saveSurveys(links: List<SurveyLink>, surveys: List<Survey2>): Flowable<SurveyUpdate> {
        return deferBuffered { source ->
            database?.takeIf { it.isOpen }?.let { db ->
                db.beginTransaction()
                try {
                    surveys.asSequence()
                        .map { survey -> survey.surveyToValues() }
                        .forEach { surveyValues ->
                            db.replaceOrThrow("survey", null, surveyValues)
                        }

                    surveys.asSequence()
                        .flatMap { survey -> buildItemValues(survey) }
                        .forEach { itemValues ->
                            db.replaceOrThrow(SurveyItemTable.TABLE_NAME, null, itemValues)
                        }

                    links.asSequence()
                        .map { link -> link.linkToValues() }
                        .forEach { linkValues ->
                            db.replaceOrThrow(LinkTable.TABLE_NAME, null, linkValues)
                        }

                    // This is emitted before the commit. After an SQLiteException from a write
                    // nothing is emitted and the error is passed to subscribers.
                    if (!source.isCancelled) {
                        source.onNext(SurveyUpdate.Surveys(surveys))
                    }

                    db.setTransactionSuccessful()

                } catch (e: SQLiteException) {
                    LogUtil.logDebug(db.toString(), "SQLException:  " + e.message)
                    source.tryOnError(e)
                    return@let
                } finally {
                    db.endTransaction()
                }
                source.onComplete()
            } ?: source.onComplete()
        }
    }
}
