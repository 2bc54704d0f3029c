package validation;

import fields.Field;

/**
 * Gives the validator for the fields of one type.
 */
public interface ValidatorFactory {
    FieldValidator getValidator(Field.FieldType type);
}
