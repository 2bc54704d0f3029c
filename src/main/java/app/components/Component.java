package app.components;

/**
 * A part of the product that Product registers under its class, resets on each start and releases.
 */
public interface Component {
    default void reset() {
    }

    default void release() {
    }
}
