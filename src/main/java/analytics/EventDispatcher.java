package analytics;

import java.util.function.Function;

/**
 * Hands app events to the analytics tracker, each turned into an analytics event by the mapper given with it.
 */
public class EventDispatcher {

    private final AnalyticsTrackUseCase tracker;

    public EventDispatcher(AnalyticsTrackUseCase tracker) {
        this.tracker = tracker;
    }

    public <T> void dispatch(T event, Function<T, ? extends AnalyticsEvent> mapper) {
        AnalyticsEvent analyticsEvent = mapper.apply(event);
        if (analyticsEvent != null) {
            tracker.track(analyticsEvent);
        }
    }
}
