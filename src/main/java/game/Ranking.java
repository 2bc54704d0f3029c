/*
 * Holds a player's rank, the number of players and the score parsed from JSON, each left null when
 * its key is absent. The no-argument constructor leaves all three null.
 */
package game;

import org.json.JSONObject;

public class Ranking {
    private Integer players;
    private Integer rank;
    private Integer score;

    public Integer getScore() {
        return this.score;
    }

    public Integer getRank() {
        return this.rank;
    }

    public Integer getPlayers() {
        return this.players;
    }

    public Ranking(JSONObject json) {
        this.rank = json.has("rank") ? Integer.valueOf(json.optInt("rank")) : null;
        this.players = json.has("players") ? Integer.valueOf(json.optInt("players")) : null;
        this.score = json.has("score") ? Integer.valueOf(json.optInt("score")) : null;
    }

    public Ranking() {
    }
}
