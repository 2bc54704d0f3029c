/*
 * Cursor helpers: a lazy sequence that yields the same cursor once per row, and closing that
 * tolerates null.
 */
package app.extensions

import android.database.Cursor

fun Cursor.asObservable(): Sequence<Cursor> {
    return generateSequence { if (moveToNext()) this else null }
}

fun Cursor?.closeQuietly() {
    if (this != null && !isClosed) close()
}
