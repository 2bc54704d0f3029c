package datasource

import io.reactivex.Observable
import net.sqlcipher.database.SQLiteDatabase

/**
 * The databases the recommendations use: the user database that keeps them and the event
 * database of the objects they name; each emits again when it changes.
 */
interface DataSource {
    fun userDatabase(): Observable<SQLiteDatabase>

    fun eventDatabase(): Observable<SQLiteDatabase>
}
