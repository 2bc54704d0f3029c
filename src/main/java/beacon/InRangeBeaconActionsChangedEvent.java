package beacon;

/**
 * Posted on the event bus when the set of beacon actions in range changes; screens that list
 * in-range venues reload on it.
 */
public class InRangeBeaconActionsChangedEvent {
}
