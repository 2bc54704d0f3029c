package events;

/**
 * Posted on the event bus when a message was sent, so that screens counting messages refresh.
 */
public class MessageSentEvent {
}
