package app.db

import java.io.Closeable

/**
 * Cursor for iterating through query results
 */
interface RowCursor : Closeable {
  /**
   * Advance to the next row, return false if no more rows
   */
  operator fun next(): Boolean

  /**
   * Get a string column value from the current row
   */
  fun getString(index: Int): String?

  /**
   * Get a long column value from the current row
   */
  fun getLong(index: Int): Long?

  /**
   * Get a double column value from the current row
   */
  fun getDouble(index: Int): Double?
}
