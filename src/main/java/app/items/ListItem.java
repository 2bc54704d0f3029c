package app.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * A tile of the profile grid (SectionedGridAdapter): its title, colour, icon, background and
 * counts, and what a tap on it does. A tile spans one column unless it says otherwise.
 */
public interface ListItem {

    String getTitle();

    /** The title's colour. */
    int getColor();

    void setColor(int color);

    /** The icon's drawable resource, 0 for none. */
    int getIconResId();

    void setIconName(String name);

    Drawable getBackgroundIcon();

    View.OnClickListener getClickListener(FragmentActivity activity);

    boolean isClickable();

    void setClickable(boolean flag);

    int getTotalCount();

    void setTotalCount(int count);

    int getUnreadCount();

    void setUnreadCount(int count);

    /** The least height of the tile, in dp. */
    default int getMinHeight() {
        return 0;
    }

    /** Whether the item shows as a small icon tile rather than as a card. */
    default boolean isTile() {
        return false;
    }

    default int getSpanSize() {
        return 1;
    }

    /** Whether the tile shows at all (for the signed-in user, say). */
    default boolean isVisible(Context context) {
        return true;
    }

    /** A line under the title (a count, say), or null. */
    default String getSubtitle(Context context) {
        return null;
    }
}
