/*
 * Holds the events table's name and column names as constants, and builds the table's create
 * statement from those same constants.
 */
package com.pritelor.multievent.data

/**
 * The events table of the app database: one row per event of an app.
 */
object AppDatabaseEventsTable {
    const val TABLE = "events"
    const val APP_CODE = "app_code"
    const val ID = "id"
    const val TITLE = "title"
    const val LOCATION = "location"
    const val DATE = "date"
    const val ACCESSED_DATE = "accessed_date"
    const val JSON = "json"
    const val PRIVATE_CODE = "private_code"
    const val PRIVATE_CODES = "private_codes"
    const val MIN_APP_VERSION = "min_app_version"

    @JvmStatic
    fun tableName(): String = TABLE

    /**
     * IF NOT EXISTS lets this run on a database that already has the table. The composite key
     * allows an id to repeat only under different app codes.
     */
    @JvmStatic
    fun createTableSql(): String =
        "CREATE TABLE IF NOT EXISTS $TABLE ($APP_CODE TEXT NOT NULL, $ID TEXT NOT NULL, $TITLE TEXT, " +
            "$LOCATION TEXT, $DATE INTEGER, $ACCESSED_DATE INTEGER, $JSON TEXT, $PRIVATE_CODE TEXT, " +
            "$PRIVATE_CODES TEXT, $MIN_APP_VERSION TEXT, PRIMARY KEY ($APP_CODE, $ID))"
}
