/*
 * Shows an Integer field as a text box and parses its text back into a number. Binding fills the
 * box only when a value is stored. On losing focus the text is parsed, stored and validated, and
 * text that fails to parse sets the invalid-number error.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

import app.config.SemanticsStrings;
import app.res.LayoutIds;
import app.res.ResourceIds;
import fields.Field.FieldType;

public class NumberFieldView extends FieldView<Integer> implements TextWatcher {

    private EditText editText;

    public NumberFieldView(Context context) {
        super(context);
    }

    @Override
    protected void findViews() {
        editText = findViewById(ResourceIds.fieldEditText);
    }

    @Override
    public void populateViews() {
        if (editText != null && field != null) {
            setHint(field.getHint());
            // allows the TextInputLayout to show the character count
            setCounterEnabled(field.getMaxLength() > 0 ? true : false);
            final Integer value = field.getValue();
            if (value != null) {
                // Formatted with the default locale; a null value leaves the box as it was.
                editText.setText(String.format(Locale.getDefault(), "%d", value));
            }
            editText.setOnFocusChangeListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editText != null && field != null) {
            field.setValue(getValue());
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.numberFieldLayout;
    }

    @Override
    protected FieldType getType() {
        return FieldType.number;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && field != null && editText != null) {
            try {
                // Empty text, "12a" or a number past int range such as 3000000000 fails here.
                // Validate then parses again and stores null, and the validator's result sets or
                // clears the error that was just shown.
                Integer value = Integer.valueOf(editText.getText().toString());
                field.setValue(value);
            } catch (NumberFormatException ex) {
                setError(SemanticsStrings.createAccountNumberInvalidMessage());
            }
            validate();
        }
    }

    @Override
    public Integer getValue() {
        // Not side-effect free: text that fails to parse sets the invalid-number error before null
        // is returned, so validate and afterTextChanged can change what is shown.
        if (editText != null) {
            try {
                return Integer.valueOf(editText.getText().toString());
            } catch (NumberFormatException ex) {
                setError(SemanticsStrings.createAccountNumberInvalidMessage());
            }
        }
        return null;
    }
}
