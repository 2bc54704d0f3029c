package app.db

/**
 * Interface used to bind parameter values to a prepared statement
 */
interface ParamBinder {
  /**
   * Bind a long integer to the prepared statement at the given index
   */
  fun bindLong(index: Int, value: Long?)
}
