/*
 * Turns a list of form fields into child views of a container and validates them. setFields
 * indexes the fields by key in list order. rebuildViews creates a view for each field whose type
 * the factory supports, tags it with the field key and binds it with that type's validator.
 * isValid runs each view's own validation and, only when all pass, checks any field that names a
 * matching field against that field.
 */
package createaccount;

import android.view.ViewGroup;

import com.pritelor.screen.createaccount.fieldview.FieldView;
import com.pritelor.screen.createaccount.fieldview.FieldViewFactory;

import fields.FieldBindException;
import fields.FormField;

import app.util.AndroidUtils;
import app.util.LogUtil;
import app.util.ViewUtil;

import validation.FieldValidator;
import validation.MatchingFieldValidator;
import validation.ValidatorFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GenericFormBinder implements FormFieldsView {
    private final ViewGroup container;
    private List<FieldView> fieldViews = new ArrayList<>();
    /**
     * Keyed by field key; a later field with the same key replaces the earlier one but keeps the
     * earlier position in the LinkedHashMap's order.
     */
    private Map<String, FormField> fieldsByKey = new LinkedHashMap<>();
    private final FieldViewFactory viewFactory;
    private ValidatorFactory validatorFactory;

    public GenericFormBinder(ViewGroup viewGroup, FieldViewFactory fieldViewFactory, ValidatorFactory validatorFactory) {
        this.container = viewGroup;
        this.viewFactory = fieldViewFactory;
        this.validatorFactory = validatorFactory;
    }

    private void rebuildViews() {
        // Old children and views are dropped first so that repeated setFields calls do not stack
        // views.
        this.container.removeAllViews();
        this.fieldViews.clear();
        for (FormField formField : this.fieldsByKey.values()) {
            FieldView fieldView = this.viewFactory.createView(formField.getType());
            FieldValidator validator = this.validatorFactory.getValidator(formField.getType());
            // A type with no view is skipped: it gets no validation, but the field still appears
            // in getFields.
            if (fieldView != null) {
                this.container.addView(fieldView);
                this.fieldViews.add(fieldView);
                fieldView.setTag(formField.getKey());
                ViewUtil.assignUniqueId(fieldView);
                try {
                    // A bind failure is only logged; the view stays in the container and in
                    // fieldViews, so it still takes part in isValid.
                    fieldView.bind(formField, validator);
                } catch (FieldBindException e) {
                    LogUtil.logDebug("GenericCreateAccountDataBinder", "onDataChanged: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        boolean valid = true;
        for (FieldView fieldView : this.fieldViews) {
            // The non-short-circuit &= makes every view validate and show its errors, even after
            // an earlier one has failed.
            valid &= fieldView.validate();
        }
        if (valid) {
            // Fields that reference another field must match its value
            for (FieldView fieldView : this.fieldViews) {
                FormField field = (FormField) fieldView.getField();
                if (field != null && AndroidUtils.hasText(field.getMatchingFieldKey())) {
                    // If no field has the named key, matchingField is null and is passed to the
                    // validator as is.
                    FormField matchingField = this.fieldsByKey.get(field.getMatchingFieldKey());
                    MatchingFieldValidator matchingValidator = new MatchingFieldValidator(field, matchingField);
                    boolean matches = matchingValidator.isValid();
                    if (!matches) {
                        fieldView.setError(matchingValidator.getErrorMessage());
                    }
                    valid &= matches;
                }
            }
        }
        return valid;
    }

    @Override
    public Collection<FormField> getFields() {
        // values() is a live view of the map, so a later setFields changes what an earlier caller
        // holds.
        return this.fieldsByKey.values();
    }

    @Override
    public void setFields(List<FormField> list) {
        this.fieldsByKey.clear();
        this.fieldViews.clear();
        // A null list leaves the form empty, with the container cleared.
        if (list != null) {
            for (FormField formField : list) {
                this.fieldsByKey.put(formField.getKey(), formField);
            }
        }
        rebuildViews();
    }
}
