package tracking;

import java.util.LinkedHashMap;
import java.util.Map;

import analytics.AnalyticsEvent;

/**
 * Analytics event for a search: the query, the kind of results and how many were found.
 */
public class SearchRequest implements AnalyticsEvent {

    private final String query;
    private final String kind;
    private final int results;

    public SearchRequest(String query, String kind, int results) {
        this.query = query;
        this.kind = kind;
        this.results = results;
    }

    @Override
    public String getName() {
        return "search.v1";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("query", query);
        params.put("kind", kind);
        params.put("results", results);
        return params;
    }
}
