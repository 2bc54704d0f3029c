package beaconanalytics;

import triggers.Trigger;

/**
 * The analytics event of a beacon's departure trigger.
 */
public class DepartureAction extends TriggerAction {

    public DepartureAction(Trigger trigger) {
        super(trigger, "departure");
    }
}
