package event;

/**
 * The events of the multi-event list could not be refreshed; the message says so to the user.
 */
public class EventErrorException extends Exception {

    public EventErrorException(String message) {
        super(message);
    }
}
