package app.detail;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.res.ResourceIds;
import app.ui.adapters.BaseRowAdapter;
import app.ui.adapters.DetailRowItem;
import app.util.AndroidUtils;
import app.util.LogUtil;

import com.selbero.azimov.model.DataObject;

import java.util.HashMap;
import java.util.Map;

import androidx.loader.content.Loader;

import org.json.JSONArray;
import org.json.JSONException;

import app.items.DetailsItem.Status;
import app.items.FragmentRefProvider;

/**
 * Section for a data extension entry whose value can be edited,
 * either as text or as a radio selection of its answers.
 */
public class EditableDataExtensionSection extends BaseHeaderSection implements ValueProvider {

    /**
     * Create the section with the given properties
     */
    public EditableDataExtensionSection(Cursor c, FragmentRefProvider p, DataObject dataObject) {
        super(c, p, dataObject);
    }

    /**
     * Return the answer of the checked radio button
     *
     * @return the new value
     */
    private String selectedRadioAnswer(DetailRowItem holder, String value) {
        RadioGroup rg = holder.getRadioGroup();
        if (rg != null) {
            try {
                // Any JSON failure, such as a missing "answers" array or an index past its end, is
                // logged and the incoming value is returned unchanged.
                JSONArray ja = config.getJSONArray("answers");
                View checked = rg.findViewById(rg.getCheckedRadioButtonId());
                if (checked != null) {
                    // The answer index comes from a tag on the checked button. A negative index
                    // keeps the passed-in value.
                    int index = (Integer) checked.getTag(ResourceIds.answerIndexTag);
                    if (index >= 0) {
                        value = ja.getString(index);
                    }
                }
            } catch (JSONException ex) {
                LogUtil.logWarningOrError("EditableDataExtensionSection", "JSON ERROR", ex);
            }
        }
        return value;
    }

    /**
     * Return the value of the text
     */
    private String textAnswer(DetailRowItem holder, String value) {
        TextView tv = holder.getTextView();
        // With no text view the fallback value is returned as it was given.
        return (tv != null) ? tv.getText().toString() : value;
    }

    /**
     * Formats values of link type actions with {@link AndroidUtils#withHttps(String)}.
     *
     * @return the formatted value
     */
    private String formatLinkValue(String value) {
        // Only link-style actions go through withHttps. Every other action type keeps the value as
        // entered.
        switch (actionType) {
            case ACTION_WEB:
            case ACTION_LINKEDIN:
            case ACTION_FACEBOOK:
            case ACTION_TWITTER:
                return AndroidUtils.withHttps(value);
            default:
                break;
        }

        return value;
    }

    /*
     * Overridden to mark destination view as editable
     */
    @Override
    protected BaseRowAdapter createAdapter() {
        // The adapter is cast to DetailRowItem here and again in getAnswerValue, so both places
        // depend on the base adapter being that type.
        DetailRowItem t = (DetailRowItem) super.createAdapter();
        if (t != null) {
            t.enableEditing();
        }
        return t;
    }

    /**
     * Gets the key associated with the value of a data extension.
     *
     * @return the key to use as the default
     */
    public String getAnswerKey() {
        return displayOptions;
    }

    /**
     * Gets the entered text, or else the checked radio answer.
     */
    public String getAnswerValue() {
        DetailRowItem item = (DetailRowItem) adapter;
        // Text entry wins. The radio answer is read only when the text is empty, and the result
        // stays empty when neither is set.
        String value = textAnswer(item, "");
        // nothing entered? then use the checked radio button value
        if (TextUtils.isEmpty(value)) {
            value = selectedRadioAnswer(item, value);
        }

        return value;
    }

    /*
     * Standard overridden methods
     */
    @Override
    public Status getStatus() {
        return Status.VISIBLE;
    }

    @Override
    public Map<? extends String, ? extends String> collectValues() {
        String key = getAnswerKey();
        String value = getAnswerValue();
        Map<String, String> content = new HashMap<>();
        // A key without text drops the entry, so the returned map is empty rather than holding a
        // blank key.
        if (AndroidUtils.hasText(key) && value != null) {
            content.put(key, formatLinkValue(value));
        }
        return content;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // if we have more than zero rows, just do the usual thing
        if (data.getCount() > 0) {
            super.onLoadFinished(loader, data);
        } else {
            // An empty load still gets one placeholder row, so the editable row is rendered and
            // can take input.
            final String[] columns = new String[]{
                    "_id",
                    "value",
                    "title",
                    "subtitle",
                    "link",
                    "picture_url",
                    "table_name",
                    "serial_ref"
            };
            MatrixCursor mc = new MatrixCursor(columns, 1);
            // Row values line up with the columns array by position: ids are -1 and every text
            // column is empty.
            mc.addRow(new Object[] {
                    -1,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    -1
            });

            // throw in a single empty row in the list
            if(adapter != null) {
                adapter.swapCursor(mc);
            }
            // Views are refreshed even when no adapter exists yet.
            refreshViews();
        }
    }
}
