package registration;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.services.RegistrationStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registration status of each session while this process runs, keyed by the session's serial.
 */
public final class RegistrationStatusStore {
    private static final RegistrationStatusStore INSTANCE = new RegistrationStatusStore();

    private final Map<Long, RegistrationStatus> statuses = new ConcurrentHashMap<>();

    private RegistrationStatusStore() {
    }

    public static RegistrationStatusStore getInstance() {
        return INSTANCE;
    }

    public void setStatus(Event event, RegistrationStatus status) {
        statuses.put(event.getSerial(), status);
    }

    /**
     * A session whose registration request is still running (PENDING), or null when none is: a new registration of
     * the given session waits for it.
     */
    public Event findInProgress(Event event) {
        for (Map.Entry<Long, RegistrationStatus> entry : statuses.entrySet()) {
            if (entry.getValue() == RegistrationStatus.PENDING) {
                return new Event(entry.getKey());
            }
        }
        return null;
    }
}
