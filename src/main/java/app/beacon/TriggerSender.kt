package app.beacon

import app.events.BeaconTriggerEvent
import app.events.VisitEvent
import bus.EventBus
import triggers.Trigger

/**
 * Hands a beacon trigger to the app: it is posted as a visit, recorded as triggered, then posted
 * as a trigger event.
 */
class TriggerSender(private val beaconManager: BeaconManager) {
    fun send(trigger: Trigger) {
        EventBus.post(VisitEvent(trigger))
        beaconManager.recordTrigger(trigger.id, trigger.triggerTime)
        EventBus.post(BeaconTriggerEvent(trigger))
    }
}
