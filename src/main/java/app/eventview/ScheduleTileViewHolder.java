/*
 * Extends the profile tile for schedule rows. After the base bind, it casts the item to
 * IconSource, shows its drawable in a second icon view with a themed background color, and writes
 * the title into a second title view. The item is kept so refreshText can redraw the title later;
 * unbind drops it.
 */
package app.eventview;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;

import app.items.ListItem;

import profile.IconSource;

import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

public class ScheduleTileViewHolder extends ProfileTileViewHolder {

    public static final int LAYOUT_ID2 = LayoutIds.scheduleTile;

    private final TextView titleView2;
    private final ImageView iconView2;

    private IconSource item;

    public ScheduleTileViewHolder(FragmentActivity host, View itemView) {
        super(host, itemView);

        titleView2 = itemView.findViewById(ResourceIds.scheduleTileTitle);
        iconView2 = itemView.findViewById(ResourceIds.scheduleTileIcon);
    }

    @Override
    public void bind(ListItem iItem) {
        super.bind(iItem);

        // The cast throws ClassCastException when the item is not an IconSource, so only such
        // items may be bound to this holder.
        item = (IconSource) iItem;
        iconView2.setImageDrawable(item.getIcon());
        Drawable background = iconView2.getBackground();
        // Only a GradientDrawable background can be recolored this way; other backgrounds are left
        // as they are.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(Theme.getColor(Controller.getAppContext(), ColorResIds.scheduleTileIconBackground));
        }
        refreshText();
    }

    @Override
    public void unbind() {
        super.unbind();
        item = null;
    }

    /**
     * Does nothing once unbind has cleared the item.
     */
    public void refreshText() {
        if (item != null) {
            titleView2.setText(item.getTitle());
            titleView2.setTextColor(Theme.getColor(Controller.getAppContext(), ColorResIds.scheduleTileText));
        }
    }
}
