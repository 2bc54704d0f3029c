/*
 * Supplies action-bar and list styling values from resources, taking a Context on each call so the
 * resolver itself holds no state.
 */
package app.multievent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.model.ResourceUtils;

import app.res.ColorResIds;
import app.res.IntegerRes;

public class MultiEventThemeResolver {
    public Drawable getBackgroundDrawable(Context context) {
        // Looks the drawable up by resource name at runtime; when the lookup returns null, the
        // result is a ColorDrawable of actionBarColor, the same color getActionBarColor returns.
        Drawable drawable = ResourceUtils.getDrawableByName(context, "actionbar_me_bg");
        return drawable != null ? drawable : new ColorDrawable(ContextCompat.getColor(context, ColorResIds.actionBarColor));
    }

    public int getActionBarColor(Context context) {
        return ContextCompat.getColor(context, ColorResIds.actionBarColor);
    }

    public Drawable getIconDrawable(Context context) {
        // No fallback here, unlike the background lookup, so callers get the name lookup's result
        // as it is, which may be null.
        return ResourceUtils.getDrawableByName(context, "multievent_icon");
    }

    public int getColumnCount(Context context) {
        // Read as an integer resource, so the column count can differ by resource qualifier.
        return context.getResources().getInteger(IntegerRes.columnCount);
    }

    public int getTextColorPrimary(Context context) {
        return ContextCompat.getColor(context, ColorResIds.textColorPrimary);
    }

    public int getTextColorSecondary(Context context) {
        return ContextCompat.getColor(context, ColorResIds.textColorSecondary);
    }
}
