/*
 * Shows a Boolean field as a checkbox whose label is the field's hint. Binding loads the stored
 * value into the box and hooks up two listeners. Every toggle writes the new state into the field
 * and validates at once, and losing focus does the same.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.res.LayoutIds;
import app.res.ResourceIds;
import fields.Field.FieldType;

public class BooleanFieldView extends FieldView<Boolean> {

    private CheckBox checkBox;

    public BooleanFieldView(Context context) {
        super(context);
    }

    @Override
    protected void findViews() {
        checkBox = findViewById(ResourceIds.checkBox);
    }

    @Override
    protected void populateViews() {
        if (checkBox != null && field != null) {
            checkBox.setText(field.getHint());
            final Boolean value = field.getValue();
            // A null stored value shows as unchecked. The state is set before the listener is
            // attached, so on first bind loading it does not trigger validation.
            checkBox.setChecked(value != null && value);
            checkBox.setOnFocusChangeListener(this);
            // Each bind replaces the previous listener, since a checkbox holds only one
            // checked-change listener.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (field != null) {
                        field.setValue(isChecked);
                        validate();
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.booleanFieldLayout;
    }

    @Override
    protected FieldType getType() {
        return FieldType.bool;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The checked state also reaches the field when focus leaves the box, and is then
        // validated.
        if (!hasFocus && field != null && checkBox != null) {
            field.setValue(checkBox.isChecked());
            validate();
        }
    }

    @Override
    public Boolean getValue() {
        // Never null: reads false when the checkbox was not found.
        return checkBox != null && checkBox.isChecked();
    }
}
