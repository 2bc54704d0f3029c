package presentation;

/**
 * Leaves the multi-event screens for a chosen event.
 */
public interface Navigator {
}
