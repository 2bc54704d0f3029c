package app.db.query

/**
 * Both category subqueries are defined here so the column lists reference them from one place.
 */
internal object EventProjection {

    /**
     * the subquery for the 'event_categories' column
     */
    val eventCategoriesSubquery = EventCategoriesSubquery.subquery

    /**
     * the subquery for the 'venue_categories' column
     */
    val venueCategoriesSubquery = VenueCategoriesSubquery.subquery

}
