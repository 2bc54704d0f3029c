/*
 * Builds the concrete field view that matches a field type, each created with the context given to
 * the factory. The caller still has to bind a field and validator to it.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;

import fields.Field.FieldType;

public class DefaultFieldViewFactory implements FieldViewFactory {

    private final Context context;

    public DefaultFieldViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public FieldView<?> createView(FieldType type) {
        FieldView<?> view = null;
        // Any type without a case returns null, and a null type throws NullPointerException from
        // the switch itself.
        switch (type) {
            case bool:
                view = new BooleanFieldView(context);
                break;
            case email:
                view = new EmailFieldView(context);
                break;
            case number:
                view = new NumberFieldView(context);
                break;
            case password:
                view = new PasswordFieldView(context);
                break;
            case text:
                view = new TextFieldView(context);
                break;
            default:
                break;
        }

        return view;
    }
}
