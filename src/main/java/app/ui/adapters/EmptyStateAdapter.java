/*
 * A single-row adapter that shows an empty-state message: getCount returns 1 while visible and 0
 * otherwise. It starts hidden, and show and hide flip the flag and notify the list to redraw.
 */
package app.ui.adapters;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ResourceIds;

public class EmptyStateAdapter extends BaseAdapter {

    private String title;
    private String subtitle;
    /**
     * Null hides the icon view; otherwise it is used as a drawable resource id.
     */
    private Integer iconResId;
    private boolean visible;

    public EmptyStateAdapter(String title) {
        this.title = title;
    }

    public void hide() {
        this.visible = false;

        notifyDataSetChanged();
    }

    public void show() {
        this.visible = true;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visible
                ? 1
                : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no backing data, so each call returns a new placeholder object.
        return new Object();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Title, subtitle and icon are applied only when a new view is inflated; a reused
        // convertView is returned as it is.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), LayoutIds.emptyStateItem, null);

            ImageView icon = convertView.findViewById(ResourceIds.emptyStateIcon);
            if (iconResId != null) {
                icon.setImageResource(iconResId);
            } else {
                icon.setVisibility(View.GONE);
            }

            TextView text = convertView.findViewById(ResourceIds.emptyStateTitle);
            text.setText(title);

            TextView subTitleText = convertView.findViewById(ResourceIds.emptyStateSubtitle);

            if (!TextUtils.isEmpty(subtitle)) {
                subTitleText.setText(subtitle);
            } else {
                subTitleText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
