/*
 * Base for the input views here: each subclass inflates its own layout into this TextInputLayout,
 * finds its inner widgets and shows one typed Field. Calls go constructor (inflate, then
 * findViews), then bind, which checks the field's and validator's types and fills the widgets.
 * Then validate, usually from a listener, copies the widget value into the field and shows or
 * clears the error.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import fields.Field;
import fields.Field.FieldType;
import fields.FieldTypeMismatchException;
import validation.Validator;

public abstract class FieldView<T> extends TextInputLayout
        implements View.OnFocusChangeListener {

    protected Field<T> field;

    private Validator<T> validator;

    public FieldView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(getLayoutId(), this, true);
        // findViews runs inside this constructor, before subclass constructors finish, so subclass
        // fields it sets must have no initializer or they would be reset after super() returns.
        findViews();
        if (field != null) {
            populateViews();
        }
    }

    public void bind(Field<T> field, Validator<T> validator) {
        this.field = field;
        this.validator = validator;

        // Both checks compare against this view's own type; a mismatch throws before
        // populateViews, so no widgets are filled.
        if (!getType().equals(field.getType())) {
            throw new FieldTypeMismatchException(getType(), field.getType());
        }

        if (!getType().equals(validator.getType())) {
            throw new FieldTypeMismatchException(getType(), validator.getType());
        }

        populateViews();
    }

    /**
     * Call only after bind, since the validator is used without a null check.
     */
    public boolean validate() {
        final T value = getValue();

        if (field != null) {
            field.setValue(value);
        }

        final boolean isValid = field != null && validator.isValid(field);

        if (!isValid) {
            setError(validator.getErrorMessage());
        } else {
            setErrorEnabled(false);
        }
        return isValid;
    }

    // Only this view's own state is saved and restored, not that of its
    // children.
    @Override
    protected void dispatchRestoreInstanceState(SparseArray container) {
        super.dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray container) {
        super.dispatchFreezeSelfOnly(container);
    }

    public Field<T> getField() {
        return field;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The super call is still needed because View checks that it ran; returning null then
        // saves no state for this view.
        super.onSaveInstanceState();
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
    }

    protected abstract void findViews();
    protected abstract void populateViews();
    protected abstract int getLayoutId();
    protected abstract FieldType getType();

    public abstract T getValue();
}
