package beaconanalytics;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsEvent;
import triggers.Trigger;

/**
 * The analytics event of a beacon trigger of one kind: the beacon, the trigger's source and time.
 */
public abstract class TriggerAction implements AnalyticsEvent {

    private final String name;
    private final Map<String, Object> params = new HashMap<>();

    protected TriggerAction(Trigger trigger, String kind) {
        name = "beacon_" + kind + ".v1";
        params.put("beaconId", trigger.getId());
        params.put("source", trigger.getSource());
        params.put("triggerTime", trigger.getTriggerTime());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }
}
