package recommendationdata;

import recommendations.ContentItem;

/**
 * A recommendation tile with the phrase that says why it is recommended, on its background colour.
 */
public class MatchRecommendation extends RecommendationTile {
    private final int backgroundColor;

    public MatchRecommendation(ContentItem item, Type type, int weight, int backgroundColor) {
        super(item, type, weight);
        this.backgroundColor = backgroundColor;
    }

    public String getPhrase() {
        return item.getPhrase();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
