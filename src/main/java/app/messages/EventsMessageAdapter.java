package app.messages;

/**
 * The product's hook into event messages; a product overrides Product.createEventsMessageAdapter().
 */
public interface EventsMessageAdapter {
}
