package events;

/**
 * Posted on the event bus when the user's synced lists (meetings) were stored anew.
 */
public class ListsChangedEvent {
}
