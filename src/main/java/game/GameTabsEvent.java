/*
 * Bus event carrying a list of GameTab2 tabs.
 */
package game;

import java.util.ArrayList;

public class GameTabsEvent {

    private final ArrayList<GameTab2> tabs;

    public GameTabsEvent(ArrayList<GameTab2> tabs) {
        this.tabs = tabs;
    }

    public ArrayList<GameTab2> getTabs() {
        return tabs;
    }
}
