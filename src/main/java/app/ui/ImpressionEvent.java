/*
 * Records a banner tap as the analytics event banner_click, with the ad's version, name and title
 * captured once at construction.
 */
package app.ui;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsEvent;

import com.selbero.azimov.model.Downloadable;

/**
 * Analytics event of a tap on a banner ad.
 */
public class ImpressionEvent implements AnalyticsEvent {

    private final Map<String, Object> params = new HashMap<>();

    public ImpressionEvent(Downloadable ad) {
        params.put("bannerId", ad.getVersion());
        params.put("bannerName", ad.name());
        params.put("link", ad.getTitle());
    }

    @Override
    public String getName() {
        return "banner_click";
    }

    @Override
    public Map<String, Object> getParams() {
        // Every call returns the same map instance that the constructor filled.
        return params;
    }
}
