package app.db.query

/**
 * Qualified columns of the 'venue_category' table
 */
internal object VenueCategoryColumns {
    /**
     * Each name carries its table prefix, so it stays unambiguous in joined queries.
     */
    internal val columns = arrayOf(
            "venue_category.serial",
            "venue_category.name",
            "venue_category.sort_order",
            "venue_category.parent_ref"
    )
}
