package validation;

import fields.Field;

/**
 * The create-account form's validators: a text or a number needs one character, an e-mail five ("a@b.c") and a
 * password eight.
 */
public class DefaultValidatorFactory implements ValidatorFactory {

    private static final int MIN_TEXT_LENGTH = 1;
    private static final int MIN_EMAIL_LENGTH = 5;
    private static final int MIN_PASSWORD_LENGTH = 8;

    @Override
    public FieldValidator getValidator(Field.FieldType type) {
        switch (type) {
            case email:
                return new FieldValidator(type, MIN_EMAIL_LENGTH);
            case password:
                return new FieldValidator(type, MIN_PASSWORD_LENGTH);
            case bool:
                return new FieldValidator(type, 0);
            default:
                return new FieldValidator(type, MIN_TEXT_LENGTH);
        }
    }
}
