package validation;

import java.util.Objects;

import app.config.SemanticsStrings;
import fields.FormField;

/**
 * Checks that a field repeats the value of the field that it names as its match (a field with no such match
 * passes).
 */
public class MatchingFieldValidator {

    private final FormField field;
    private final FormField matchingField;

    public MatchingFieldValidator(FormField field, FormField matchingField) {
        this.field = field;
        this.matchingField = matchingField;
    }

    public boolean isValid() {
        return matchingField == null || Objects.equals(field.getValue(), matchingField.getValue());
    }

    public String getErrorMessage() {
        return SemanticsStrings.createAccountConfirmFieldsMismatchMessage(field.getHint(),
                matchingField == null ? "" : matchingField.getHint());
    }
}
