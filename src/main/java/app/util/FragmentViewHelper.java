/*
 * Provides static helpers for fragments. One sets the fragment's root view background to the
 * theme's fragment background drawable, applied scaled. The other upper-cases text with a fixed
 * locale. Styling goes through a lazily created single instance.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import app.res.ColorResIds;

import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;

public class FragmentViewHelper {


    private FragmentViewHelper() {
    }

    private static FragmentViewHelper instance;

    /**
     * The instance is created on first use without locking. It holds no fields, so any instance
     * behaves the same.
     */
    private static FragmentViewHelper getInstance() {
        if (instance == null) {
            instance = new FragmentViewHelper();
        }

        return instance;
    }

    public static void styleFragment(@NonNull Fragment fragment) {
        getInstance().applyStyle(fragment);
    }

    private void applyStyle(@NonNull Fragment fragment) {
        ResourceUtils.setScaledBackground(fragment.getView(), Theme.DrawableBuilder.of(fragment.getContext())
                .setDefaultResource(ColorResIds.fragmentBackground)
                .build(), Boolean.TRUE);
    }

    /**
     * Upper-cases using Locale.US; null stays null.
     */
    public static String toUpper(@Nullable String string) {
        if (string == null) {
            return null;
        }

        return string.toUpperCase(Locale.US);
    }
}
