package triggerevents;

import triggers.Trigger;

/**
 * Posted on the event bus when the beacon controller receives a trigger.
 */
public class TriggerReceivedEvent {

    private final Trigger trigger;

    public TriggerReceivedEvent(Trigger trigger) {
        this.trigger = trigger;
    }

    public Trigger getTrigger() {
        return trigger;
    }
}
