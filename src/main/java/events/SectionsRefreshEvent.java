package events;

/**
 * Posted on the event bus when the sections of a details screen must be reloaded (new attendee
 * data arrived).
 */
public class SectionsRefreshEvent {
}
