package app.analytics;

import analytics.AnalyticsEvent;
import analytics.EventDispatcher;

import app.data2.AttendeeFavorites;
import app.data2.EventFavorites;
import app.data2.TimedItem;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import metrics.MetricsComponent;

/**
 * Sends the app's analytics events through the metrics component: events mapped by the caller, and
 * the changes of an item's favorite (schedule) state, which it also stores (EventFavorites, AttendeeFavorites).
 */
public class AnalyticsTracker extends EventDispatcher {

    public AnalyticsTracker() {
        super(Product.getInstance().getComponent(MetricsComponent.class).getAnalyticsTrackUseCase());
    }

    public <T> void track(T event, Function<T, ? extends AnalyticsEvent> mapper) {
        dispatch(event, mapper);
    }

    /**
     * A new favorite state (the item's position) of an item, from an action and a source: an event's is stored, the
     * action being its sync state (0 a local change, 1 from the favorites sync, 2 from the registrations).
     */
    public void track(TimedItem<?> item, int action, String source) {
        DataObject object = item.item;
        if (object instanceof Event) {
            EventFavorites.saveFavorite(item, action);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("objectId", object.getSerial());
        params.put("objectType", object.getType());
        params.put("originalSerial", object.getOriginalSerial());
        params.put("state", item.position);
        params.put("action", action);
        params.put("source", source);
        dispatch(params, FavoriteEvent::new);
    }

    public void sendEvent(TimedItem<?> item, int action, String source) {
        track(item, action, source);
    }

    /** The registration states of events, as the registrations sync gives them: stored and sent. */
    public void trackRegistrations(List<? extends TimedItem<?>> items) {
        for (TimedItem<?> item : items) {
            trackRegistration(item);
        }
    }

    public void trackRegistration(TimedItem<?> item) {
        track(item, 2, null);
    }

    /**
     * A favorite change of an attendee known by its serial: stored with its sync flag (notificationTime), level
     * (scheduleType) and timestamp (source).
     */
    public void send(long serial, int notificationTime, int scheduleType, String source, int type) {
        AttendeeFavorites.saveFavorite(serial, notificationTime, scheduleType, source);
        Map<String, Object> params = new HashMap<>();
        params.put("objectId", serial);
        params.put("objectType", type);
        params.put("notificationTime", notificationTime);
        params.put("action", scheduleType);
        params.put("source", source);
        dispatch(params, FavoriteEvent::new);
    }

    /** The favorite_change.v1 event with its parameters. */
    private static final class FavoriteEvent implements AnalyticsEvent {
        private final Map<String, Object> params;

        FavoriteEvent(Map<String, Object> params) {
            this.params = params;
        }

        @Override
        public String getName() {
            return "favorite_change.v1";
        }

        @Override
        public Map<String, Object> getParams() {
            return params;
        }
    }
}
