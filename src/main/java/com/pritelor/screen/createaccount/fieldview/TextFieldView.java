/*
 * Shows a String field as one text box. The field follows every edit through the text watcher
 * without validation, and validation runs only when the box loses focus.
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

public class TextFieldView extends FieldView<String> implements TextWatcher {

    private EditText editText;

    public TextFieldView(Context context) {
        super(context);
    }

    @Override
    protected void findViews() {
        // Same id as the number view's box; each looks it up in its own inflated layout.
        editText = findViewById(ResourceIds.fieldEditText);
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
            // Attached after setText, so on first bind loading the stored text does not call back
            // into the field. addTextChangedListener appends rather than replaces, so each later
            // bind adds this watcher once more.
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editText != null && field != null) {
            field.setValue(editText.getText().toString());
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.textFieldLayout;
    }

    @Override
    protected FieldType getType() {
        return FieldType.text;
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
        // Unlike the email view, returns the text untrimmed; null only when the box was not found.
        return editText == null ? null : editText.getText().toString();
    }
}
