package recommendationdata;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;

import java.util.ArrayList;
import java.util.List;

import ids.ColorIds;
import recommendations.ContentItem;
import recommendations.TagFilter;
import recommendations2.RecommendationsConfig;

/**
 * Makes the tiles of the recommendations screen from its recommended items: attendees as tag
 * tiles, the items of a screen of one object type as cells, the others as picture tiles.
 */
public class RecommendationsData {
    private final RecommendationsConfig config;
    private final List<TagFilter> filters;

    public RecommendationsData(RecommendationsConfig config, List<TagFilter> filters) {
        this.config = config;
        this.filters = filters;
    }

    public RecommendationsConfig getConfig() {
        return config;
    }

    public List<RecommendationTile> toRecommendation(List<ContentItem> items) {
        final int background = Theme.getColor(Controller.getAppContext(), ColorIds.tile_phrase_background);
        List<RecommendationTile> tiles = new ArrayList<>();
        for (ContentItem item : items) {
            tiles.add(toRecommendation(item, background));
        }
        return tiles;
    }

    protected RecommendationTile toRecommendation(ContentItem item, int background) {
        if ("a".equals(item.getType())) {
            return new MatchRecommendation(item, RecommendationTile.Type.TAG, 2, background);
        }
        if (!filters.isEmpty()) {
            return new MatchRecommendation(item, RecommendationTile.Type.CELL, 2, background);
        }
        return new MatchRecommendation(item, RecommendationTile.Type.TILE, 1, background);
    }
}
