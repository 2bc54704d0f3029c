/*
 * Bus event carrying a new list of leaderboard entries to show.
 */
package game;

import java.util.ArrayList;

public class LeaderboardEvent {

    private final ArrayList<LeaderboardEntry> entries;

    public LeaderboardEvent(ArrayList<LeaderboardEntry> entries) {
        this.entries = entries;
    }

    public ArrayList<LeaderboardEntry> getEntries() {
        return entries;
    }
}
