package fields;

/**
 * Thrown when a field cannot be bound to its view.
 */
public class FieldBindException extends RuntimeException {

    public FieldBindException(String message) {
        super(message);
    }
}
