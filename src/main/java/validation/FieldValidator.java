/*
 * Validates one form field value by the type given at construction, and keeps the message from
 * SemanticsStrings in a field that isValid resets and fills. Callers run isValid first;
 * getErrorMessage then reads the message of that last check, or null when it passed.
 */
package validation;

import android.text.TextUtils;
import android.util.Patterns;

import app.config.SemanticsStrings;
import fields.Field;
import kotlin.Pair;

/**
 * Checks a form field's value by its type: texts, e-mails, numbers and passwords must have at least minLength
 * characters (digits for a number), an e-mail must look like one and a password must be typed twice alike. A
 * check box is always valid.
 */
public class FieldValidator implements Validator<Object> {

    private final Field.FieldType type;
    private final int minLength;
    private String errorMessage;

    public FieldValidator(Field.FieldType type, int minLength) {
        this.type = type;
        this.minLength = minLength;
    }

    @Override
    public Field.FieldType getType() {
        return type;
    }

    @Override
    public boolean isValid(Field<Object> field) {
        Object value = field.getValue();
        // Cleared on each call so a message from an earlier failure does not outlive a passing
        // check.
        errorMessage = null;
        switch (type) {
            case text:
                if (length(value) < minLength) {
                    errorMessage = SemanticsStrings.createAccountTextShortMessage(minLength);
                }
                break;
            case email:
                if (length(value) < minLength) {
                    errorMessage = SemanticsStrings.createAccountEmailShortMessage(minLength);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(value.toString()).matches()) {
                    errorMessage = SemanticsStrings.createAccountEmailInvalidFormatMessage();
                }
                break;
            case number:
                // A number must arrive as an Integer. Its length is that of its decimal text, so
                // 42 gives 2 and -5 also gives 2.
                if (value != null && !(value instanceof Integer)) {
                    errorMessage = SemanticsStrings.createAccountNumberInvalidMessage();
                } else if (length(value) < minLength) {
                    errorMessage = SemanticsStrings.createAccountNumberShortMessage(minLength);
                }
                break;
            case password:
                // The value holds both typed passwords as a Pair; anything else counts as an empty
                // first entry and fails the length check.
                Pair<?, ?> passwords = value instanceof Pair ? (Pair<?, ?>) value : null;
                Object first = passwords == null ? null : passwords.getFirst();
                if (length(first) < minLength) {
                    errorMessage = SemanticsStrings.createAccountPasswordShortMessage(minLength);
                } else if (!TextUtils.equals(first.toString(), String.valueOf(passwords.getSecond()))) {
                    errorMessage = SemanticsStrings.createAccountPasswordsMismatchMessage();
                }
                break;
            default:
                break;
        }
        return errorMessage == null;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    private static int length(Object value) {
        // Trims before counting, so "  ab " has length 2 and spaces alone count as empty.
        return value == null ? 0 : value.toString().trim().length();
    }
}
