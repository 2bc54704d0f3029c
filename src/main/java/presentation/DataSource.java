package presentation;

/**
 * The texts of the multi-event screens.
 */
public interface DataSource {
}
