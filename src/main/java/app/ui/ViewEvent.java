/*
 * Records a banner being shown as the analytics event banner_view, with the ad's version and name;
 * unlike the tap event it carries no link.
 */
package app.ui;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsEvent;

import com.selbero.azimov.model.Downloadable;

/**
 * Analytics event of a banner ad being shown.
 */
public class ViewEvent implements AnalyticsEvent {

    private final Map<String, Object> params = new HashMap<>();

    public ViewEvent(Downloadable ad) {
        params.put("bannerId", ad.getVersion());
        params.put("bannerName", ad.name());
    }

    @Override
    public String getName() {
        return "banner_view";
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }
}
