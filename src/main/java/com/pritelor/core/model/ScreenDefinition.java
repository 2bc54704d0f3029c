package com.pritelor.core.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A row of the screen table: the path it is for, its title template, the params a navigation must
 * match to pick it, its values (JSON text) and its extras (tabs).
 */
public class ScreenDefinition {
    private final String path;
    private final String title;
    private final JSONObject matchParams;
    private final String values;
    private final JSONArray extras;

    public ScreenDefinition(String path, String title, JSONObject matchParams, String values, JSONArray extras) {
        this.path = path;
        this.title = title;
        this.matchParams = matchParams;
        this.values = values;
        this.extras = extras;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public JSONObject getMatchParams() {
        return matchParams;
    }

    public String getValues() {
        return values;
    }

    public JSONArray getExtras() {
        return extras;
    }
}
