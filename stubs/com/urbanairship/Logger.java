/*
 * Stand-in for Urban Airship's Logger: writes to the Android log under the "UALib" tag.
 */
package com.urbanairship;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void error(Throwable t, String message, Object... args) {
        Log.e("UALib", args.length == 0 ? message : String.format(message, args), t);
    }
}
