package app.beacon;

import app.events2.Nav;

/**
 * A beacon action, tested against the triggers that beacons raise.
 */
public interface TriggerContext {

    TriggerType getType();

    boolean isActive();

    /**
     * The time, in milliseconds, that the action is checked at.
     */
    long getCurrentTime();

    boolean acceptsStrength(int strength);

    String getActionId();

    /**
     * The beacon (device) the action belongs to.
     */
    String getBeaconId();

    /**
     * The time, in milliseconds, before the action may trigger again; 0 or less for once.
     */
    long getInterval();

    /**
     * Whether the action moves the device into or out of the venue of its deep link.
     */
    boolean isTriggerable();

    /**
     * The action's deep link (its venue or target), or null.
     */
    Nav getNav();

    /**
     * The alert text used when several actions are shown as one.
     */
    String getMessage();

    /**
     * The alert text of this action; empty for a tag action.
     */
    String getText();

    /**
     * The deep link, as text, that a grouped alert opens.
     */
    String getTarget();

    /**
     * The action's deep link as text.
     */
    String getUrl();

    boolean isBackground();

    boolean isFootfallTracking();
}
