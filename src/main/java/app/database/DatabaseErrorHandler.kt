package app.database

import android.content.Context
import app.util.LogUtil
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook
import net.sqlcipher.database.SQLiteException

/**
 * Handles a failure to open the encrypted database [databaseName]: a file that cannot be opened,
 * for example because its key is lost, is deleted, and the open is tried once more, which creates
 * it afresh.
 */
open class DatabaseErrorHandler(
    private val context: Context,
    private val databaseName: String
) : SQLiteDatabaseHook {

    open fun handle(error: SQLiteException, retry: () -> SQLiteDatabase): SQLiteDatabase {
        LogUtil.logWarningOrError("DatabaseErrorHandler", "Cannot open $databaseName; it is deleted and created again", error)
        context.deleteDatabase(databaseName)
        return retry()
    }
}
