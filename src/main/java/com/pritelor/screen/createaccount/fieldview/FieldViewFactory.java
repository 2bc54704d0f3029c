/*
 * Declares how a field view is built for a given field type.
 */
package com.pritelor.screen.createaccount.fieldview;

import fields.Field.FieldType;

public interface FieldViewFactory {

    FieldView<?> createView(FieldType type);
}
