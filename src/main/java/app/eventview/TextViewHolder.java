/*
 * Holds one text row: the constructor finds the title view once, and bind copies the item's title
 * into it each time the row is reused.
 */
package app.eventview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import items.ListItem;

import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * Holder for a single title row, bound from a ListItem.
 */
public class TextViewHolder extends RecyclerView.ViewHolder {

    public final static int LAYOUT_ID = LayoutIds.textItem;

    private final TextView textView;

    public TextViewHolder(View view) {
        super(view);
        this.textView = view.findViewById(ResourceIds.title);
    }

    public void bind(ListItem item) {
        textView.setText(item.getTitle());
    }
}
