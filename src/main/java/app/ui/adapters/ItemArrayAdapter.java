/*
 * Backs a list of ListItem2 entries in which each item builds its own row view, and the adapter
 * only reports a view type per item class. The view type keeps recycled views within one item
 * class, so the view handed to an item's getView comes from the same kind of item.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import app.interfaces.ListItem2;

import app.events2.DateHeaderItem;
import app.events2.EventFavoriteListItem;
import items.MessageListItem;

public class ItemArrayAdapter extends ArrayAdapter<ListItem2> {

    public ItemArrayAdapter(Context context, int resource, List<ListItem2> objects) {
        super(context, resource, objects);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first match wins. Date headers get 3, favorite events 1,
        // messages 2, and anything else 0.
        if (getItem(position) instanceof DateHeaderItem)
        {
            return 3;
        }
        if (getItem(position) instanceof EventFavoriteListItem)
        {
            return 1;
        } else if (getItem(position) instanceof MessageListItem)
        {
            return 2;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Declares 20 types even though only 0 to 3 are returned. The count must stay above every
        // returned type or the list's recycler would index out of range.
        return 20;
    }

    @Override
    public View getView(int position, View view, ViewGroup list) {
        ListItem2 item = getItem(position);
        // Both creation and recycling are left to the item. The resource id given to the
        // constructor is not used by this getView.
        return item.getView(view);
    }

}
