package triggerevents;

import app.beacon.TriggerContext;

/**
 * Posted on the event bus when a beacon action has been run.
 */
public class ActionTriggeredEvent {

    private final TriggerContext action;

    public ActionTriggeredEvent(TriggerContext action) {
        this.action = action;
    }

    public TriggerContext getAction() {
        return action;
    }
}
