/*
 * Shows a password field as two boxes, password and confirmation, each in its own inner input
 * layout, and keeps their texts as one pair. Binding sets both hints, the stored pair and the
 * counters. Leaving either box stores the pair and validates it. Errors are routed to the first
 * inner layout rather than to this outer one.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import app.config.SemanticsStrings;
import app.res.LayoutIds;
import app.res.ResourceIds;
import kotlin.Pair;
import fields.Field.FieldType;

public class PasswordFieldView extends FieldView<Pair<String, String>> implements TextWatcher {

    private EditText firstEditText;
    private EditText secondEditText;
    /**
     * The inner layouts carry the hints and counters; this outer layout is given neither.
     */
    private TextInputLayout firstLayout;
    private TextInputLayout secondLayout;

    public PasswordFieldView(Context context) {
        super(context);
    }

    @Override
    protected void findViews() {
        firstEditText = findViewById(ResourceIds.passwordEditText);
        firstLayout = findViewById(ResourceIds.passwordInputLayout);
        secondEditText = findViewById(ResourceIds.confirmPasswordEditText);
        secondLayout = findViewById(ResourceIds.confirmPasswordInputLayout);
    }

    @Override
    public void populateViews() {
        if (firstEditText != null && secondEditText != null
                && firstLayout != null && secondLayout != null && field != null) {
            // If no specific confirm hint is defined, use the default
            final String confirmHint = field.getConfirmHint();
            // TextUtils.isEmpty treats null and "" alike, so either falls back to the shared
            // default confirm hint.
            final String hint = TextUtils.isEmpty(confirmHint)
                    ? SemanticsStrings.createAccountFieldConfirmPasswordDefaultHintText()
                    : confirmHint;
            firstLayout.setHint(field.getHint());
            secondLayout.setHint(hint);
            // A null stored pair leaves both boxes unchanged.
            final Pair<String, String> value = field.getValue();
            if (value != null) {
                firstEditText.setText(value.getFirst());
                secondEditText.setText(value.getSecond());
            }
            firstEditText.setOnFocusChangeListener(this);
            secondEditText.setOnFocusChangeListener(this);
            firstLayout.setCounterEnabled(field.getMaxLength() > 0 ? true : false);
            secondLayout.setCounterEnabled(field.getMaxLength() > 0 ? true : false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable editable) {
        if (field != null) {
            field.setValue(getValue());
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.passwordFieldLayout;
    }

    @Override
    protected FieldType getType() {
        return FieldType.password;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Leaving the first box validates even while the confirmation is empty, e.g. the pair
        // ("secret", "").
        if (!hasFocus && field != null && firstEditText != null && secondEditText != null) {
            final Pair<String, String> value = new Pair<>(
                    firstEditText.getText().toString(),
                    secondEditText.getText().toString());
            field.setValue(value);
            validate();
        }
    }

    /**
     * Errors show only on the first layout, never on the confirmation layout or this outer one.
     */
    @Override
    public void setError(CharSequence errorText) {
        if (firstLayout != null) {
            firstLayout.setError(errorText);
        }
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        // Whatever flag is passed, the first layout's error is switched off; validate calls this
        // only with false, after a pass.
        super.setErrorEnabled(enabled);
        if (firstLayout != null) {
            firstLayout.setErrorEnabled(false);
        }
    }

    @Override
    public Pair<String, String> getValue() {
        // Texts are kept untrimmed; null when either box was not found.
        return firstEditText == null || secondEditText == null ? null : new Pair<>(
                firstEditText.getText().toString(),
                secondEditText.getText().toString());
    }
}
