/*
 * Turns one JSON object of extra fields into a row of the aux_attendee_data table. The
 * three-argument constructor records the owning reference and the entry key. It then has parseJson
 * pass each non-empty JSON value through setField onto the matching field. save converts the
 * fields with toContentValues and writes them with replace-on-conflict, and the getters expose the
 * parsed values.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.text.TextUtils;

import app.data2.DatabaseManager;
import app.util.LogUtil;

import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * {@link AuxAttendeeData} is one keyed entry of extra data attached to a record, read from JSON and stored in the
 * "aux_attendee_data" table.
 */
public class AuxAttendeeData {

    /**
     * Written to the serial column only when non-empty; otherwise the column is left out of the
     * row.
     */
    private String serial;
    private String tableName = "a";
    private String serialRef;
    private String key;
    private String title;
    private String subtitle;
    private String pictureUrl;
    private String link;
    private String value;
    private String grouping;
    /**
     * Stays 0 when the JSON has no sort_order or its value does not parse as an int.
     */
    private int sortOrder;

    public String getGrouping() {
        return grouping;
    }

    public String getKey() {
        return key;
    }

    public String getLink() {
        return link;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getSerialRef() {
        return serialRef;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getSerial() {
        return serial;
    }


    public AuxAttendeeData(String serialRef) {
        this.serialRef = serialRef;
    }

    /**
     * key comes from the caller, not from the JSON; setField has no case for a "key" entry inside
     * dataObject, so that entry is ignored.
     */
    public AuxAttendeeData(String serialRef, String key, JSONObject dataObject) {
        this(serialRef);
        this.key = key;
        parseJson(dataObject);
    }

    /**
     * Values that optString renders as empty are skipped, so such a field keeps its default: null
     * for strings, 0 for sortOrder.
     */
    private void parseJson(JSONObject td) {
        Iterator<String> keys = td.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = td.optString(key);
            if (!TextUtils.isEmpty(value)) {
                setField(key, value);
            }
        }
    }

    /**
     * Matches the JSON name exactly, and unknown names fall through unchanged. Example:
     * {"sort_order":"x"} logs the NumberFormatException and leaves sortOrder at 0, while
     * {"sort_order":"3"} sets 3.
     */
    private void setField(String field, String value) {
        switch (field) {
            case "sort_order":
                try {
                    sortOrder = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    LogUtil.logDebugOrError("AuxAttendeeData", "invalid sort order", e);
                    sortOrder = 0;
                }
                return;
            case "picture_url":
                pictureUrl = value;
                return;
            case "grouping":
                grouping = value;
                return;
            case "value":
                this.value = value;
                return;
            case "subtitle":
                this.subtitle = value;
                return;
            case "title":
                this.title = value;
                return;
            case "link":
                link = value;
        }
    }

    /**
     * Null fields other than serial are still put, so a replaced row gets NULL in those columns
     * instead of keeping older values.
     */
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(getSerial())) {
            values.put("serial", getSerial());
        }
        values.put("table_name", getTableName());
        values.put("serial_ref", getSerialRef());
        values.put("key", getKey());
        values.put("title", getTitle());
        values.put("subtitle", getSubtitle());
        values.put("picture_url", getPictureUrl());
        values.put("link", getLink());
        values.put("value", getValue());
        values.put("grouping", getGrouping());
        values.put("sort_order", getSortOrder());

        return values;
    }

    /**
     * serialRef must be non-null because equals is called on it; "-1" only logs a warning.
     * CONFLICT_REPLACE removes any row clashing on a unique constraint and inserts this one.
     */
    public void save() {
        if (!this.serialRef.equals("-1")) {
            getDatabase().insertWithOnConflict("aux_attendee_data", null, this.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            LogUtil.logWarning("AuxAttendeeData", "Invalid serial for auxiliary attendee data");
        }
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getWritableDatabase();
    }

}
