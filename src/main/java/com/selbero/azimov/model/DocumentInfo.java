package com.selbero.azimov.model;

/**
 * A document that the event's API lists: its name, id, formatted size and download url.
 */
public class DocumentInfo {

    private final String name;
    private final String id;
    private final String size;
    private String url;

    public DocumentInfo(String name, String id, String size) {
        this.name = name;
        this.id = id;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
