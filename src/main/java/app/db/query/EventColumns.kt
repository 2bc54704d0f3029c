/*
 * Supplies the projection for event queries, combining event and venue columns with the two
 * comma-joined category subqueries.
 */
package app.db.query

/**
 * Columns selected for events, including the category subqueries
 */
internal object EventColumns {
    /**
     * Requires a query joining venue and naming the event table "event", since the subqueries
     * reference event.serial and event.venue.
     */
    val columns = arrayOf(
            "event.serial",
            "event.name",
            "event.time_start",
            "event.time_stop",
            "venue.name",
            "event.picture_url",
            "event.subtitle",
            EventProjection.eventCategoriesSubquery,
            EventProjection.venueCategoriesSubquery,
            "event.time_display"
    )
}
