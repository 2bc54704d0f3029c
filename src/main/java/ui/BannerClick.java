package ui;

import java.util.Map;

import ads.analytics.AdBannerClickEvent;
import analytics.AnalyticsEvent;

import com.selbero.azimov.model.Downloadable;

/**
 * A banner of the what's on screen was clicked: the ad banner analytics event for its link (the banner's title) and
 * its name.
 */
public class BannerClick implements AnalyticsEvent {

    private final AnalyticsEvent event;

    public BannerClick(Downloadable banner) {
        this.event = new AdBannerClickEvent("whatson", banner.getTitle(), banner.name());
    }

    @Override
    public String getName() {
        return event.getName();
    }

    @Override
    public Map<String, Object> getParams() {
        return event.getParams();
    }
}
