package app.analytics;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsEvent;

/**
 * Analytics event of a search: the query, the type of result searched and how many were found.
 */
public class SearchResultEvent implements AnalyticsEvent {

    private final Map<String, Object> params = new HashMap<>();

    public SearchResultEvent(String query, String type, int count) {
        params.put("query", query);
        params.put("type", type);
        params.put("count", count);
    }

    @Override
    public String getName() {
        return "search_results";
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }
}
