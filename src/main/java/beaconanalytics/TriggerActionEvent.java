/*
 * Records that a trigger ran a beacon action, as an analytics event with a fixed name and three
 * params: the action's id, the trigger's beacon id and its type's name.
 */
package beaconanalytics;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsEvent;
import app.beacon.TriggerContext;
import triggers.Trigger;

/**
 * The analytics event of a beacon action that a trigger has run.
 */
public class TriggerActionEvent implements AnalyticsEvent {

    /**
     * Filled once in the constructor; getParams hands out this same mutable map.
     */
    private final Map<String, Object> params = new HashMap<>();

    public TriggerActionEvent(Trigger trigger, TriggerContext action) {
        params.put("actionId", action.getActionId());
        params.put("beaconId", trigger.getId());
        params.put("type", trigger.getType().name());
    }

    @Override
    public String getName() {
        return "beacon_action_triggered.v1";
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }
}
