/*
 * Round-trips a Nav through a Bundle by storing its Uri under the "navigation" key and rebuilding
 * it from that Uri.
 */
package app.util;

import android.net.Uri;
import android.os.Bundle;

import app.events2.Nav;

public class NavigationBundle {
    public static Nav getNavigation(Bundle args) {
        if (args != null) {
            Uri argList = args.getParcelable("navigation");
            if (argList != null) {
                return new Nav(argList);
            }
        }

        // Reached when the bundle is null or has no "navigation" entry.
        return null;
    }

    public static void putNavigation(Nav navigation, Bundle args) {
        args.putParcelable("navigation", navigation.toUri());
    }
}
