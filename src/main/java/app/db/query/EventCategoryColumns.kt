package app.db.query

/**
 * Qualified columns of the 'event_category' table
 */
internal object EventCategoryColumns {
    /**
     * Each name carries its table prefix, so it stays unambiguous in joined queries.
     */
    internal val columns = arrayOf(
            "event_category.serial",
            "event_category.name",
            "event_category.sort_order",
            "event_category.parent_ref"
    )
}
