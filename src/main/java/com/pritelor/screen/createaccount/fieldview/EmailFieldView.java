/*
 * Shows a String field as a single email text box inside this input layout. Binding copies the
 * hint, counter setting and stored text into the view. Losing focus writes the text into the field
 * and validates it.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.res.LayoutIds;
import app.res.ResourceIds;
import fields.Field.FieldType;

public class EmailFieldView extends FieldView<String> implements TextWatcher {

    private EditText editText;

    public EmailFieldView(Context context) {
        super(context);
    }

    @Override
    protected void findViews() {
        editText = findViewById(ResourceIds.emailEditText);
    }

    @Override
    public void populateViews() {
        if (editText != null && field != null) {
            setHint(field.getHint());
            // allows the TextInputLayout to show the character count
            setCounterEnabled(field.getMaxLength() > 0 ? true : false);
            // A null field value shows as empty text.
            editText.setText(field.getValue());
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
            // Keeps the field in step with the box without validating; the text is stored
            // untrimmed.
            field.setValue(editText.getText().toString());
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.emailFieldLayout;
    }

    @Override
    protected FieldType getType() {
        return FieldType.email;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && field != null && editText != null) {
            field.setValue(editText.getText().toString());
            validate();
        }
    }

    @Override
    public String getValue() {
        // Null only when the box was not found.
        return editText == null ? null : editText.getText().toString().trim();
    }
}
