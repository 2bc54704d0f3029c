package datasource

import io.reactivex.Observable
import net.sqlcipher.database.SQLiteDatabase

/**
 * The recommendations' databases, as the component hands them in.
 */
open class DataSourceImpl(
    private val userDatabase: Observable<SQLiteDatabase>,
    private val eventDatabase: Observable<SQLiteDatabase>
) : DataSource {

    override fun userDatabase(): Observable<SQLiteDatabase> = userDatabase

    override fun eventDatabase(): Observable<SQLiteDatabase> = eventDatabase
}
