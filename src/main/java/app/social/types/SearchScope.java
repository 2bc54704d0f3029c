/*
 * Four search scope constants: index, attendee, venue and event.
 */
package app.social.types;

public enum SearchScope {
    INDEX,
    ATTENDEE,
    VENUE,
    EVENT
}
