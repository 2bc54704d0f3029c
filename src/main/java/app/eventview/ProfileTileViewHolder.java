/*
 * Binds a generic ListItem to a tile row: minimum height, background, click listener, title text
 * and color, and an optional icon. unbind clears the click handling so a recycled view does not
 * keep the old item's listener.
 */
package app.eventview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.model.ResourceUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;
import app.util.LogUtil;

import app.items.ListItem;

public class ProfileTileViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT_ID = LayoutIds.profileTile;

    private final TextView titleView;
    private final ImageView iconView;
    private final FragmentActivity host;

    public ProfileTileViewHolder(FragmentActivity host, View itemView) {
        super(itemView);

        this.host = host;
        titleView = itemView.findViewById(ResourceIds.tileTitle);
        iconView = itemView.findViewById(ResourceIds.tileIcon);
    }

    public void bind(ListItem item) {
        // The item's minimum height is in dp and is converted to pixels here.
        itemView.setMinimumHeight(AndroidUtils.dpToPx(item.getMinHeight()));
        ResourceUtils.setBackground(itemView, item.getBackgroundIcon());

        // setOnClickListener makes the view clickable even when the listener is null, so a null
        // listener needs the explicit setClickable(false) below.
        View.OnClickListener listener = item.getClickListener(host);
        itemView.setOnClickListener(item.getClickListener(host));
        if (listener == null) {
            itemView.setClickable(false);
        }

        titleView.setText(item.getTitle());
        titleView.setTextColor(item.getColor());

        // A resource id of 0 means no icon, so the icon view is removed from the layout; errors
        // from setting the image are logged, not thrown.
        int res = item.getIconResId();
        if (res != 0) {
            try {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(res);
            } catch (Exception e) {
                LogUtil.logError("ProfileTileViewHolder", "Weird image view error", e);
            }
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void unbind() {
        itemView.setOnClickListener(null);
        itemView.setClickable(false);
    }
}
