package app.extensions

import android.database.Cursor
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import app.util.SqlQuery
import net.sqlcipher.database.SQLiteDatabase

/**
 * Returns true when the schema can be read and PRAGMA QUICK_CHECK reports "ok".
 */
fun SupportSQLiteDatabase.isQuickCheckOk(): Boolean {
    // If the schema query throws, the result is false before any cursor is opened.
    val master = try {
        query("SELECT * FROM sqlite_master")
    } catch (ex: Throwable) {
        return false
    }
    var cursor: Cursor? = null
    var isOk = false
    try {
        cursor = query("PRAGMA QUICK_CHECK", emptyArray<Any>())
        cursor!!.moveToFirst()
        // An empty sqlite_master also yields false, because moveToFirst returns false on it.
        isOk = TextUtils.equals(cursor!!.getString(0), "ok") && master.moveToFirst()
    } catch (ex: Throwable) {
        cursor?.close()
        master.close()
        return isOk
    }
    master.close()
    cursor!!.close()
    return isOk
}

fun SQLiteDatabase.rawQuery(query: SqlQuery): Cursor {
    return rawQuery(query.sql, query.args)
}
