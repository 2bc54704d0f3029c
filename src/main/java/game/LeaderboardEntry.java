/*
 * Holds one leaderboard row parsed from JSON. Missing fields become 0, or an empty string for the
 * name, through the opt getters.
 */
package game;

import org.json.JSONObject;

public class LeaderboardEntry {

    private int rank;
    private String name;
    private int points;
    private long id;


    public LeaderboardEntry(JSONObject data) {
        rank = data.optInt("rank");
        name = data.optString("name");
        points = data.optInt("points");
        id = data.optLong("id");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }
}
