package tabs;

/**
 * A tab of a tabbed navigator, built from its configuration.
 */
public interface Tab {

    /**
     * What a tab is built from.
     */
    interface Config {
    }
}
