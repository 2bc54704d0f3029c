package app.db.query

/**
 * Qualified columns of the 'data_extensions' table
 */
internal object DataExtensionColumns {
    /**
     * Each name carries its table prefix, so it stays unambiguous in joined queries.
     */
    internal val columns = arrayOf(
            "data_extensions.serial_ref",
            "data_extensions.key",
            "data_extensions.value"
    )
}
