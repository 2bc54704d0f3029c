/*
 * Immutable list item that maps a title, key, date and typed Attendee onto the Item interface.
 * Only the constructor assigns the fields, and the type getters read through to the Attendee.
 */
package com.selbero.azimov.model;

import java.util.Date;

import common.Item;

public class ListEntry implements Item {
    private String title;
    private String key;
    private String pictureUrl;
    private Attendee type;
    private boolean enabled;
    private Date date;
    private boolean checked;
    private final String code;
    private final boolean custom;

    public ListEntry(String title, String key, String pictureUrl, Attendee type, boolean enabled, Date date, boolean checked, String code, boolean custom) {
        this.title = title;
        this.key = key;
        this.pictureUrl = pictureUrl;
        this.type = type;
        this.enabled = enabled;
        this.date = date;
        this.checked = checked;
        this.code = code;
        this.custom = custom;
    }

    @Override
    public String getSummary() {
        // The Item summary is the key field, not the title.
        return this.key;
    }

    @Override
    public String getUuid() {
        // The Item identifier is the title field.
        return this.title;
    }

    @Override
    public Date getTimestamp() {
        return this.date;
    }

    /**
     * Reads through to the type; a null type passed to the constructor makes this and the other
     * type getters throw.
     */
    public long getTypeId() {
        return this.type.getVersion();
    }

    public String getTypeLabel() {
        // The label comes from the type's picture URL.
        return this.type.getPictureUrl();
    }

    public String getTypeName() {
        return this.type.name();
    }

    public String getCode() {
        return this.code;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isCustom() {
        return this.custom;
    }
}
