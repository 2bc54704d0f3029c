package beaconanalytics;

import triggers.Trigger;

/**
 * The analytics event of a beacon's arrival trigger.
 */
public class ArrivalAction extends TriggerAction {

    public ArrivalAction(Trigger trigger) {
        super(trigger, "arrival");
    }
}
