package beaconanalytics;

import triggers.Trigger;

/**
 * The analytics event of a beacon's dwell trigger.
 */
public class DwellAction extends TriggerAction {

    public DwellAction(Trigger trigger) {
        super(trigger, "dwell");
    }
}
