package app.db.query

/**
 * Correlated on event.serial, so it only works inside a query that selects from event.
 */
internal object EventCategoriesSubquery {

    /**
     * subquery for the 'event_categories' column:
     * the comma separated categories linked to the event
     */
    internal val subquery: String
        get() = "(SELECT Group_concat(event_event_category_links.event_category, \",\") FROM event_event_category_links WHERE event.serial = event_event_category_links.event) AS event_categories"
}
