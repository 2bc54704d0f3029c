/*
 * Stand-in for Urban Airship's URI helper: reads a URI from text.
 */
package com.urbanairship.util;

import android.net.Uri;

public final class UriUtils {

    private UriUtils() {
    }

    /** The URI of the text, or null when the text is empty or no URI. */
    public static Uri parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(text.trim());
        return uri.getScheme() == null && uri.getPath() == null ? null : uri;
    }
}
