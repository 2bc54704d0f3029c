package com.pritelor.core.model;

import android.net.Uri;

/**
 * A row of the application_shortcut table: a launcher shortcut into the app.
 */
public class ApplicationShortcut {
    private final long serial;
    private final String title;
    private final String subtitle;
    private final String pictureUrl;
    private final String linkUrl;

    public ApplicationShortcut(long serial, String title, String subtitle, String pictureUrl, String linkUrl) {
        this.serial = serial;
        this.title = title;
        this.subtitle = subtitle;
        this.pictureUrl = pictureUrl;
        this.linkUrl = linkUrl;
    }

    public long getSerial() {
        return serial;
    }

    public String getTitle() {
        return title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    /** The link as a URI, or null when the row has none. */
    public Uri getLinkUri() {
        return linkUrl != null ? Uri.parse(linkUrl) : null;
    }
}
