package app.db.query

/**
 * Correlated on event.venue; an event with no linked categories gets NULL here, not an empty
 * string.
 */
internal object VenueCategoriesSubquery {

    /**
     * subquery for the 'venue_categories' column:
     * the comma separated categories linked to the event's venue
     */
    internal val subquery: String
        get() = "(SELECT Group_concat(venue_venue_category_links.venue_category, \",\") FROM venue_venue_category_links WHERE event.venue = venue_venue_category_links.venue) AS venue_categories"
}
