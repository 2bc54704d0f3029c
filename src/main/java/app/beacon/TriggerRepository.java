package app.beacon;

/**
 * The beacon actions, by id.
 */
public interface TriggerRepository {

    TriggerContext getTrigger(String id);
}
