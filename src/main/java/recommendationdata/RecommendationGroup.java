package recommendationdata;

import java.util.List;

/**
 * One row of the recommendations list: its tiles, left to right.
 */
public class RecommendationGroup {
    private final List<RecommendationTile> tiles;

    public RecommendationGroup(List<RecommendationTile> tiles) {
        this.tiles = tiles;
    }

    public int size() {
        return tiles.size();
    }

    public RecommendationTile getTile(int index) {
        return tiles.get(index);
    }
}
