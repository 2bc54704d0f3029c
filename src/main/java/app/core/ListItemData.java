package app.core;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.services.RegistrationStatus;

/**
 * Plain mutable holder for a list row's title, optional count, icon and badge; every field starts
 * as null.
 */
public class ListItemData {
    public String title = null;

    public Integer count = null;

    public Drawable iconDrawable = null;

    public Drawable badgeDrawable = null;

    public ListItemData() {
        RegistrationStatus status = RegistrationStatus.NONE;
    }
}
