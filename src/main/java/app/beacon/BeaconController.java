package app.beacon;

import triggers.Trigger;

/**
 * Handles the triggers that beacons raise.
 */
public interface BeaconController {

    void onBeaconEvent(Trigger trigger);
}
