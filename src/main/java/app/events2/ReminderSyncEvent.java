package app.events2;

import actions.ActionsSource;

/**
 * Posted when an item is added to or removed from the device calendar; resyncAll is set when every
 * item was changed.
 */
public class ReminderSyncEvent {

    public final ActionsSource source;
    public final boolean resyncAll;

    public ReminderSyncEvent(ActionsSource source, boolean resyncAll) {
        this.source = source;
        this.resyncAll = resyncAll;
    }
}
