package navigation;

import tabs.Tab;

/** Common interface for navigators with tabs. */
public interface TabNavigator {

    /**
     * A tab is built from its configuration, then shown and hidden by separate calls.
     */
    Tab create(Tab.Config configuration);

    void showTab(Tab tab);

    void hideTab(Tab tab);
}
