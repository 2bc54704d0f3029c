package events;

/**
 * Posted on the event bus when a push has arrived (other than a direct-message push).
 */
public class PushReceivedEvent {
}
