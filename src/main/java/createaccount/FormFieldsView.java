/*
 * Form widget contract: accepts a field list, validates entered values and returns the fields.
 */
package createaccount;

import fields.FormField;

import java.util.Collection;
import java.util.List;

public interface FormFieldsView {
    boolean isValid();
    void setFields(List<FormField> fields);
    Collection<FormField> getFields();
}
