package app.events2;

import actions.ActionsSource;

/**
 * Posted when an item's reminder time changes; resyncAll is set when the change became the default
 * for all items.
 */
public class ReminderChangeEvent {

    public final ActionsSource source;
    public final boolean resyncAll;

    public ReminderChangeEvent(ActionsSource source, boolean resyncAll) {
        this.source = source;
        this.resyncAll = resyncAll;
    }
}
