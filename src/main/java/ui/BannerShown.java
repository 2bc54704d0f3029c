package ui;

import java.util.Map;

import ads.analytics.AdBannerImpressionEvent;
import analytics.AnalyticsEvent;

import com.selbero.azimov.model.Downloadable;

/**
 * A banner of the what's on screen was shown: the ad banner analytics event for its link (the banner's title) and
 * its name.
 */
public class BannerShown implements AnalyticsEvent {

    private final AnalyticsEvent event;

    public BannerShown(Downloadable banner) {
        this.event = new AdBannerImpressionEvent("whatson", banner.getTitle(), banner.name());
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
