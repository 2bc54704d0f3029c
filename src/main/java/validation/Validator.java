package validation;

import fields.Field;

/**
 * Checks the value of a form field of one type and gives the message to show when it fails.
 */
public interface Validator<T> {

    Field.FieldType getType();

    boolean isValid(Field<T> field);

    String getErrorMessage();
}
