package app.util;

import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.ResourceUtils;

import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class ThemeColorizer {
    /**
     * Apply the themed background to the content view.
     */
    protected static void applyThemeToView(final View list) {
        // The background goes on the child with the content view id when present, otherwise on the
        // view itself.
        final View contentView = findContentView(list);
        if (contentView != null) {
            ResourceUtils.setBackground(contentView, Theme.getDrawableResource(Controller.getAppContext(), DrawableResIds.contentBackground));
        }
    }

    /**
     * Midware function to apply text colors to the controls.
     */
    private static void applyTextColors(List<TextView> l1, List<TextView> primaryLabels) {
        // Secondary colors are applied first, so a view in both lists ends up with the primary
        // color.
        applySecondaryColors(l1);
        applyPrimaryColors(primaryLabels);
    }

    /**
     * Apply a list of views to the theme.
     */
    public static void applyTheme(final View list, List<TextView> secondaryLabels, List<TextView> primaryLabels) {

        // Null lists become empty, so only the background is applied to them.
        if (secondaryLabels == null) {
            secondaryLabels = new ArrayList<>();
        }

        if (primaryLabels == null) {
            primaryLabels = new ArrayList<>();
        }

        applyThemeToView(list);
        applyTextColors(secondaryLabels, primaryLabels);
    }

    /**
     * Find the content view of the view, or the view itself.
     */
    protected static View findContentView(View list) {
        // The view must be non-null; it is searched in place of a missing child.
        final View contentView = list.findViewById(ResourceIds.contentView);
        if (contentView != null) {
            return contentView;
        }
        return list;
    }

    /**
     * Apply a primary color to a text view.
     */
    private static void applyPrimaryColor(TextView v) {
        // The color is resolved again for each view.
        v.setTextColor(Theme.ColorBuilder.of(Controller.getAppContext()).setDefaultResource(ColorResIds.colorTextPrimary).resolveColorOrDefault());
    }

    /**
     * Apply the primary color to a list of views.
     */
    public static void applyPrimaryColors(List<TextView> views) {
        // Null entries are skipped rather than failing the whole list.
        for (TextView v : views) {
            if (v == null) {
                continue;
            }
            applyPrimaryColor(v);
        }
    }

    /**
     * Apply secondary text color.
     */
    public static void applySecondaryColor(TextView v) {
        v.setTextColor(Theme.ColorBuilder.of(Controller.getAppContext()).setDefaultResource(ColorResIds.colorTextSecondary).resolveColorOrDefault());
    }

    /**
     * Apply secondary text colors.
     */
    public static void applySecondaryColors(List<TextView> l1) {
        for (TextView v : l1) {
            if (v == null) {
                continue;
            }
            applySecondaryColor(v);
        }
    }
}
