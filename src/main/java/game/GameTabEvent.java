/*
 * Bus event carrying one updated GameTab2 to subscribed screens.
 */
package game;

public class GameTabEvent {

    private final GameTab2 tab;

    public GameTabEvent(GameTab2 emitsTab) {
        tab = emitsTab;
    }

    public GameTab2 getTab() {
        return tab;
    }
}
