/*
 * Looks up a child view by id inside a panel and returns it only if it is a BottomBarView,
 * otherwise null.
 */
package app.util;

import android.view.View;

import com.selbero.azimov.view.BottomBarView;

public class BottomBarLocator {
    /**
     * A null panel, a missing id or a view of another type all return null.
     */
    public static BottomBarView find(View activityPanel, int panelId) {
        if (activityPanel != null) {
            View widget = activityPanel.findViewById(panelId);

            if (widget instanceof BottomBarView) {
                return (BottomBarView) widget;
            }
        }

        return null;
    }
}
