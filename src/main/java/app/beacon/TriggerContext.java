package app.beacon;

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
}
