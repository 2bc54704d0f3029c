package app.messages;

/**
 * The product's default event-message hook, which changes nothing.
 */
public class DefaultEventsMessageAdapter implements EventsMessageAdapter {
}
