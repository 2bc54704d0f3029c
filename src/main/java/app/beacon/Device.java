package app.beacon;

import java.util.Set;

/**
 * A beacon device and the actions linked to it.
 */
public interface Device {

    String getId();

    Set<TriggerContext> getActions();

    String getName();
}
