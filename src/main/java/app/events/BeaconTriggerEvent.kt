package app.events

import triggers.Trigger

/**
 * Posted on the event bus after a beacon trigger has been recorded.
 */
class BeaconTriggerEvent(val trigger: Trigger)
