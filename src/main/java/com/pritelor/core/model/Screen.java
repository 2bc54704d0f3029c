/*
 * Builds what a navigation target shows: a resolved title, a map of values and a JSON array of
 * extras. The title text is filled from the model behind the Nav, then the first usable
 * '|'-separated alternative is kept. The values come from a JSON object string and keep only keys
 * found in the given profile columns. The extras are stored as given.
 */
package com.pritelor.core.model;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;

import app.events2.Nav;
import app.res.Settings;
import app.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Screen {

    private static final CharSequence SEMANTICS_PREFIX = "SEMANTICS_";

    private String title;
    private Map<String, String> values = new HashMap<String, String>();
    private JSONArray extras;

    public Screen(Nav nav, Set<String> profileColumns, ScreenDefinition screenDefinition) {
        this(nav,
                screenDefinition.getTitle(),
                screenDefinition.getValues(),
                profileColumns,
                screenDefinition.getExtras());
    }

    private void parseValues(String content, Set<String> profileColumns) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (profileColumns.contains(key)) {
                        // Keys outside profileColumns are dropped, so the map holds at most one
                        // entry per allowed column.
                        values.put(key, json.getString(key));
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and keys copied before the error stay in the map.
                LogUtil.logDebug("Screen", title + ": " + e.getMessage());
            }
        }
    }

    private void resolveTitle(Nav nav, String item) {
        item = resolveText(nav, item);
        // A null template resolves to null and is stored as "", so getTitle never returns null
        // after construction.
        this.title = item == null ? "" : item;
    }

    /**
     * Fills the template from the model, then takes the first '|'-separated alternative that
     * is not an unresolved semantics key.
     */
    private String resolveText(Nav nav, String item) {
        if (TextUtils.isEmpty(item)) {
            return item;
        }
        DataObject data = nav.resolveModel();
        if (data != null) {
            item = data.parseTemplate(Controller.getContext(), item, null, false);
        }
        // With "SEMANTICS_A|Fallback", an empty lookup for "SEMANTICS_A" moves on to "Fallback",
        // which is returned; had the lookup given "Label", "Label" would be returned.
        for (String val : item.split("\\|")) {
            if (val.contains(SEMANTICS_PREFIX)) {
                String tmp = Settings.getString4(val);
                if (!TextUtils.isEmpty(tmp)) {
                    // A lookup result that still contains the prefix counts as unresolved and
                    // gives "".
                    return tmp.contains(SEMANTICS_PREFIX) ? "" : tmp;
                }
            } else {
                return val;
            }
        }
        // Reached only when every alternative was a key whose lookup came back empty.
        return item.contains(SEMANTICS_PREFIX) ? "" : item;
    }

    public Map<String, String> getValues() {
        return this.values;
    }

    public JSONArray getExtras() {
        return this.extras;
    }

    public String getTitle() {
        return this.title;
    }

    public Screen(Nav nav, String title, String values, Set<String> profileColumns, JSONArray extras) {
        // The title is resolved before the values are parsed, so the parse error log can name the
        // screen.
        resolveTitle(nav, title);
        parseValues(values, profileColumns);
        this.extras = extras;
    }

}
