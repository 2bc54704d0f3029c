package fields;

/**
 * Thrown when a field view is bound to a field or a validator of another type.
 */
public class FieldTypeMismatchException extends FieldBindException {

    public FieldTypeMismatchException(Field.FieldType expected, Field.FieldType actual) {
        super("Expected field type " + expected + " but got " + actual);
    }
}
