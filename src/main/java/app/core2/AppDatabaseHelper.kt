/*
 * Opens an SQLCipher-encrypted database named app.db at schema version 4, holding the events
 * table. The passphrase comes from a shared value store; if it is missing or blank, a random UUID
 * is generated and saved so later opens use the same key. getWritableDb passes an SQLiteException
 * to the error handler together with a retry. onCreate builds the table, and onUpgrade adds
 * columns one version step at a time.
 */
package app.core2

import android.content.Context
import app.database.DatabaseErrorHandler
import app.services.ContextServicesComponent
import com.pritelor.core.model.Product
import com.pritelor.multievent.data.AppDatabaseEventsTable
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import net.sqlcipher.database.SQLiteOpenHelper
import java.util.UUID

open class AppDatabaseHelper(context: Context, private val databaseHook: DatabaseErrorHandler = DatabaseErrorHandler(context, "app.db")) : SQLiteOpenHelper(context, "app.db", null, 4, databaseHook) {
    /**
     * The lock lives in the companion object, so it is shared by every instance. Two concurrent
     * first reads through this getter therefore cannot generate and store two different keys.
     */
    private val dbEncKey: String
        private get() {
            synchronized(LOCK) {
                var key: String? = null
                val store = Product.getInstance().getComponent(ContextServicesComponent::class.java).getStore()
                key = store.getString("APP_DB_PASS", "")
                if (key == null || key.isBlank()) {
                    key = UUID.randomUUID().toString()
                    store.putString("APP_DB_PASS", key)
                }
                return key
            }
        }

    fun getWritableDb(): SQLiteDatabase {
        return try {
            getWritableDatabase(dbEncKey)
        } catch (ex: SQLiteException) {
            // The handler receives the exception and a lambda that opens the database again with
            // the same key, and the handler's result is what gets returned.
            return databaseHook.handle(ex) {
                // retry
                getWritableDatabase(dbEncKey)
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(AppDatabaseEventsTable.createTableSql())
    }

    /**
     * Each step runs only when the stored version is below the version that introduced it. A
     * version 1 database gets all three columns; a version 3 database gets only min_app_version.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val addPrivateCode = StringBuilder().apply {
            append("ALTER TABLE " + AppDatabaseEventsTable.tableName())
            append(" ADD COLUMN private_code TEXT")
        }.toString()
        if (oldVersion < 2) {
            db.execSQL(addPrivateCode)
        }
        val addPrivateCodes = StringBuilder().apply {
            append("ALTER TABLE " + AppDatabaseEventsTable.tableName())
            append(" ADD COLUMN private_codes TEXT")
        }.toString()
        if (oldVersion < 3) {
            db.execSQL(addPrivateCodes)
        }
        val addMinAppVersion = StringBuilder().apply {
            append("ALTER TABLE " + AppDatabaseEventsTable.tableName())
            append(" ADD COLUMN min_app_version TEXT")
        }.toString()
        if (oldVersion < 4) {
            db.execSQL(addMinAppVersion)
        }
    }

    companion object {
        private val LOCK = Any()
    }
}
