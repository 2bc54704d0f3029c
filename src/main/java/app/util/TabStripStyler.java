/*
 * Styles a PagerSlidingTabStrip from theme values: text colors for selected and normal tabs,
 * indicator height and color, divider, padding, text size, case and style, background color and
 * per-state tab backgrounds. Every color and drawable lookup passes parentDrawable to the Theme
 * builders as a prefix, so one strip can be themed under another prefix; applyDefaultStyle uses an
 * empty prefix. Dimension and integer lookups take no prefix.
 */
package app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.res.ColorResIds;
import app.res.DimenIds;
import app.res.IntegerRes;

public class TabStripStyler {
    /**
     * Apply default styling to a tab strip.
     */
    public static void applyDefaultStyle(PagerSlidingTabStrip strip) {
        applyStyle(strip, null);
    }

    /**
     * Apply styling.
     */
    public static void applyStyle(PagerSlidingTabStrip strip, String parentDrawable) {
        if (parentDrawable == null) {
            // Null becomes an empty prefix so every builder call below receives a non-null string.
            parentDrawable = "";
        }
        final Context context = Controller.getContext();

        // A ColorStateList takes the first state set that matches, so the selected entry comes
        // first; the empty set matches any state and has to stay last.
        ColorStateList colors = new ColorStateList(new int[][] {
                new int[] { android.R.attr.state_selected }, // selected
                new int[] { }, // default
        }, new int[] {
                Theme.ColorBuilder.of(context).setDefaultResource(ColorResIds.colorTabTextSelected).setPrefix(parentDrawable).resolveColorOrDefault(),
                Theme.ColorBuilder.of(context).setDefaultResource(ColorResIds.colorTabText).setPrefix(parentDrawable).resolveColorOrDefault(),
        });

        strip.setTextColor(colors);

        strip.setIndicatorHeight(Theme.DimenBuilder.of(context).setDefaultResource(DimenIds.tabIndicatorHeight).resolveInt());
        // Zero height hides the underline entirely.
        strip.setUnderlineHeight(0);
        strip.setDividerColorResource(ColorResIds.colorTabDivider);
        strip.setTabPaddingLeftRight(Theme.DimenBuilder.of(context).setDefaultResource(DimenIds.tabPaddingLeftRight).resolveInt());
        strip.setTextSize(Theme.DimenBuilder.of(context).setDefaultResource(DimenIds.tabTextSize).resolveInt());
        // Capitals are turned on only when the resolved integer equals 1.
        strip.setAllCaps(Theme.DimenBuilder.of(context).setDefaultResource(IntegerRes.allCapsFlag).resolveInteger() == 1);

        final Integer tabIndicatorColor = Theme.ColorBuilder.of(context).setDefaultResource(ColorResIds.colorTabIndicator).setPrefix(parentDrawable).resolveColorOrDefault();
        // Applied only when a color resolves; otherwise the strip keeps its current indicator
        // color.
        if (tabIndicatorColor != null) {
            strip.setIndicatorColor(tabIndicatorColor);
        }

        // Same rule as the indicator color: without a resolved color the background is left
        // untouched.
        final Integer tabBackgroundColor = Theme.ColorBuilder.of(context).setDefaultResource(ColorResIds.colorTabBackground).setPrefix(parentDrawable).resolveColorOrDefault();
        if (tabBackgroundColor != null) {
            strip.setBackgroundColor(tabBackgroundColor);
        }

        // Applied only when an integer resolves.
        final Integer tabTextStyle = Theme.DimenBuilder.of(context).setDefaultResource(IntegerRes.tabTextStyle).resolveInteger();
        if (tabTextStyle != null) {
            strip.setTextStyle(tabTextStyle);
        }

        final Drawable pressedDrawable = Theme.DrawableBuilder.of(context).setDefaultResource(ColorResIds.tabPressedDrawable).setPrefix(parentDrawable).build();
        final Drawable selectedDrawable = Theme.DrawableBuilder.of(context).setDefaultResource(ColorResIds.tabSelectedDrawable).setPrefix(parentDrawable).build();
        final Drawable emptyStateDrawable = Theme.DrawableBuilder.of(context).setDefaultResource(ColorResIds.tabDefaultDrawable).setPrefix(parentDrawable).build();
        final Drawable defaultDrawable = Theme.DrawableBuilder.of(context).setDefaultResource(ColorResIds.tabDefaultDrawable).setPrefix(parentDrawable).build();

        // The drawable picks the first added state set that matches, so a tab that is both pressed
        // and selected shows the pressed drawable.
        final StateListDrawable d = new StateListDrawable();
        d.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        d.addState(new int[] {android.R.attr.state_selected}, selectedDrawable);
        d.addState(new int[] {android.R.attr.state_empty}, emptyStateDrawable);
        // The empty set matches every state, so it must be added last or it would hide the entries
        // after it.
        d.addState(new int[] {}, defaultDrawable);
        strip.setTabBackgroundStateListDrawable(d);
    }
}
