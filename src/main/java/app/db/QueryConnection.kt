package app.db

import java.io.Closeable
import app.database2.TransactionHost

/**
 * Connection to the database, used for transactions and queries
 */
interface QueryConnection : Closeable {
  /**
   * Both this connection and the cursors from executeQuery are Closeable, so callers must close
   * them; execute returns no cursor.
   */
  fun getTransaction(): TransactionHost.Transaction

  /**
   * Execute a query against the database
   * @param queryId Query id
   * @param query SQL query for statement
   * @param numParams Number of parameters expected by the statement
   * @param bindParams Optional lambda used to bind the parameters, number of parameters should be the same as numParams
   */
  fun executeQuery(queryId: Int?, query: String?, numParams: Int, bindParams: ((ParamBinder) -> Unit)? = null): RowCursor

  /**
   * Execute statement against the database
   * @param queryId Query id
   * @param query SQL query for statement
   * @param numParams Number of parameters expected by the statement
   * @param bindParams Lambda used to bind the parameters, number of parameters should be the same as numParams
   */
  fun execute(queryId: Int?, query: String?, numParams: Int, bindParams: ((ParamBinder) -> Unit)?)
}
