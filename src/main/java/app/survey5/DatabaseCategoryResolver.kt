/*
 * Produces category LinkedObjectDTOs from model objects and the offline database. Entity
 * categories are read from a cursor on EventType, and session categories from Event category
 * serials. Ancestor categories come from a recursive SQL query run inside a transaction on the
 * product's SQLCipher database.
 */
package app.survey5

import android.database.Cursor
import app.dbsetup.AppModule
import app.extensions.asObservable
import app.extensions.closeQuietly
import app.extensions.getAppComponent
import app.extensions.getProduct
import app.extensions.rawQuery
import app.survey4.LinkedObjectDTO
import app.util.LogUtil
import app.util.SqlQuery
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

open class DatabaseCategoryResolver : CategoryResolver {

    override fun getEntityCategories(id: Long): List<LinkedObjectDTO> {
        val entity = EventType(id)
        val cursor = entity.categories
        return try {
            cursor.asObservable().mapNotNull {
                // Rows whose first column is null are skipped by mapNotNull.
                cursor.getString(0)?.let {
                    LinkedObjectDTO(objectType = "entity_category", id = it)
                }
            }.toList()
        } finally {
            // The finally block closes the cursor only if it is still open, even when mapping
            // throws.
            cursor?.takeUnless { it.isClosed }?.close()
        }
    }

    override fun getSessionCategories(id: Long): List<LinkedObjectDTO> {
        // Each category serial becomes one session_category link, in the same order.
        return Event(id).categorySerials.map {
            LinkedObjectDTO(
                objectType = "session_category",
                id = it
            )
        }
    }

    override fun getAncestorCategories(id: Long): List<LinkedObjectDTO> {
        // The CTE starts from categories linked to the event type and climbs parent_ref; UNION
        // drops repeats, which also ends cycles. Only rows with parent_ref 0 survive, i.e. roots:
        // if type 7 links category 12, whose parent 5 has parent_ref 0, the result is [5].
        val query = SqlQuery(
            """WITH recursive
    ancestor_of(parent) AS
        (SELECT event_type_category FROM event_type_event_type_category_links WHERE event_type = ?
        UNION SELECT parent_ref FROM event_type_category, ancestor_of
        WHERE event_type_category.serial = ancestor_of.parent)
    SELECT serial FROM event_type_category
    WHERE serial IN ancestor_of AND parent_ref = 0"""
        )
        // Binds the single placeholder to the event type id as a string.
        query.addArg(id.toString())

        var result: List<LinkedObjectDTO> = listOf()
        val component = getAppComponent(
            product = getProduct(),
            kclass = AppModule::class
        )

        val database = component.createOfflineStore().currentDataSource()?.database as? SQLiteDatabase

        // A missing or closed database leaves the result as an empty list.
        if (database != null && database.isOpen) {
            database.beginTransaction()
            var cursor: Cursor? = null
            try {
                cursor = database.rawQuery(query)
                result = cursor.asObservable()
                    .mapNotNull { cursor ->
                        cursor.getString(0)?.let {
                            LinkedObjectDTO(objectType = "entity_category", id = it)
                        }
                    }
                    .toList()

                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                // A SQLiteException is only logged; the result stays empty and the transaction
                // ends without being marked successful.
                LogUtil.logDebug("$database", "SQLException:  " + e.message)
            } finally {
                // The transaction is ended first, then the cursor is closed without throwing.
                database.endTransaction()
                cursor?.closeQuietly()
            }
        }

        return result
    }
}
