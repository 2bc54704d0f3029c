/*
 * Applies two theme backgrounds. The given view group gets the child background. The view with the
 * parent container id, found through that group's direct parent, gets the parent background. When
 * no such view is found, only the child is styled.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import app.res.ColorResIds;
import app.res.ResourceIds;

import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;

/**
 * Styles a view group and a matching view in its parent.
 */

public class ParentViewStyler {

    private static View findParentView(@Nullable ViewGroup parentChildView) {

        if (parentChildView != null) {

            ViewParent viewParent = parentChildView.getParent();

            if (viewParent instanceof ViewGroup) {
                // findViewById checks the parent itself and then all its descendants. The match
                // can therefore be the parent, the given child, or a view in a sibling subtree.
                return ((ViewGroup) viewParent).findViewById(ResourceIds.parentContainer);
            }
        }

        return null;
    }


    public static void applyStyles(@Nullable ViewGroup parentChildView) {

        View matchingParent = findParentView(parentChildView);

        // A null parentChildView makes findParentView return null, so this step is skipped, but
        // the child background call below still receives that null.
        if (matchingParent != null) {
            ResourceUtils.setBackground(matchingParent, Theme.DrawableBuilder.ofResource(ColorResIds.parentBackground).build());
        }
        // style the child itself
        ResourceUtils.setBackground(parentChildView, Theme.DrawableBuilder.ofResource(ColorResIds.childBackground).build());
    }

}
