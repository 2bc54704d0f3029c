package tasks;

import app.events2.Nav;

/**
 * A request, posted on the event bus, that the showing screen put up the alert that a navigation
 * target carries (its message, buttons and the targets behind them).
 */
public class NavTask {

    private final Nav nav;

    public NavTask(Nav nav) {
        this.nav = nav;
    }

    public Nav getNav() {
        return nav;
    }
}
