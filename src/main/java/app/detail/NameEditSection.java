package app.detail;

import android.database.Cursor;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.social.types.LayoutStyle;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;

import java.util.HashMap;
import java.util.Map;

import app.items.FragmentRefProvider;

/**
 * Header section that allows editing
 * of the name of an {@link Attendee}.
 */
public class NameEditSection extends HeaderSectionImpl implements ValueProvider {

    // the text name edit field
    private EditText firstNameField, lastNameField;

    /**
     * Create the section with the given properties
     */
    public NameEditSection(Cursor c, FragmentRefProvider p, DataObject dataObject) {
        super(c, p, dataObject);
    }

    /**
     * Inflate the layout and set the editable values to the {@link Attendee}'s
     * current name values.
     *
     * @return the inflated view
     */
    @Override
    protected View createView(ViewGroup parent) {
        // No layout style is passed. buildHeaderView reads the display type itself and ignores its
        // type and alignment arguments.
        return buildHeaderView(null, parent, resolveAlignment(null));
    }

    @Override
    protected View buildHeaderView(LayoutStyle type, View parent, int alignment) {
        // A refresh (HeaderSectionImpl.onRefresh) hands in the section's own view, which is filled
        // again in place, so the fields stay the ones that show.
        View inflatedView = parent == rootView ? rootView : View.inflate(parent.getContext(), LayoutIds.nameEditHeader, null);

        firstNameField = (EditText) inflatedView.findViewById(ResourceIds.firstNameEdit);
        firstNameField.setText(getFirstName());
        // The first name field takes focus, so editing starts there.
        firstNameField.requestFocus();
        firstNameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // setRawInputType sets the text class without replacing the field's key listener.
        firstNameField.setRawInputType(InputType.TYPE_CLASS_TEXT);

        lastNameField = (EditText) inflatedView.findViewById(ResourceIds.lastNameEdit);
        lastNameField.setText(getLastName());
        lastNameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lastNameField.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // now set the text colors
        Integer color = Theme.ColorBuilder.of(getContext()).
                setDefaultResource(ColorResIds.editTextColor).
                resolveColorOrDefault();
        // A null color keeps the layout's own text color.
        if (color != null) {
            firstNameField.setTextColor(color);
            lastNameField.setTextColor(color);
        }

        // title only layouts have no header image
        if (parseHeaderType() == LayoutStyle.TITLE) {
            // headerImage is reassigned on every build, so loadImages(false) sees null for
            // title-only layouts.
            headerImage = null;
            inflatedView.findViewById(ResourceIds.headerImageFrame).setVisibility(View.GONE);
        } else {
            headerImage = (ImageView) inflatedView.findViewById(ResourceIds.headerImage);
        }

        loadImages(false);
        return inflatedView;
    }

    /**
     * Convenience method for returning the attendee's first name
     */
    protected String getFirstName() {
        return ((Attendee) model).getFirstName();
    }

    /**
     * Convenience method for returning the attendee's last name
     */
    public String getLastName() {
        return ((Attendee) model).getLastName();
    }

    @Override
    public Map<? extends String, ? extends String> collectValues() {
        Map<String, String> values = new HashMap<>();
        // Requires the header view to be built first, because both fields are only assigned in
        // buildHeaderView.
        String first = firstNameField.getText().toString();
        String last = lastNameField.getText().toString();
        // Empty fields are left out, so the map may hold zero, one or both name keys.
        if (!TextUtils.isEmpty(first)) {
            values.put("first_name", first);
        }
        if (!TextUtils.isEmpty(last)) {
            values.put("last_name", last);
        }
        return values;
    }

    @Override
    protected boolean showsBorder() {
        return false;
    }
}
