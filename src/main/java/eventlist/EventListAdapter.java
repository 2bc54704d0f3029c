/*
 * Adapts the multi-event list's entries to RecyclerView rows built in code: a bold title for group
 * headers, or a title plus subtitle for events. setItems replaces the whole list, while addItems
 * appends a page and notifies only the inserted range. The view type chosen per position decides
 * which views a row holds. Binding fills those views and wires taps to the listener for events
 * only.
 */
package eventlist;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;

import app.util.AndroidUtils;
import callback.ItemsCallback;
import event.EventClickListener;
import event.EventHeaderItem;
import event.EventItem;
import event.EventViewModel;

/**
 * The rows of the multi-event list: a group's header (view type 0, a full row in a grid) or an event with its title,
 * place and date, which tells the listener when tapped.
 */
public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ItemHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_EVENT = 1;

    private final String listType;
    private final EventClickListener listener;
    /**
     * Owned by the adapter: setItems copies into it rather than keeping the caller's list, so
     * later changes to that list are not seen.
     */
    private final List<EventItem> items = new ArrayList<>();
    private ItemsCallback<List<EventItem>> itemsCallback;

    public EventListAdapter(String listType, EventClickListener listener) {
        this.listType = listType;
        this.listener = listener;
    }

    public void setItems(List<EventItem> events) {
        items.clear();
        items.addAll(events);
        notifyDataSetChanged();
    }

    public void addItems(List<EventItem> events) {
        // The old size is the first inserted position, e.g. 10 rows plus 5 new ones notify
        // positions 10 to 14.
        int start = items.size();
        items.addAll(events);
        notifyItemRangeInserted(start, events.size());
    }

    public void setItemsCallback(ItemsCallback<List<EventItem>> callback) {
        this.itemsCallback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a header gets an event row here, though binding fills only
        // EventViewModel entries.
        return items.get(position) instanceof EventHeaderItem ? TYPE_HEADER : TYPE_EVENT;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // 12 dp on every side, converted to pixels for the current screen.
        int padding = AndroidUtils.dipToPixels(12);
        row.setPadding(padding, padding, padding, padding);
        // RecyclerView requires its own LayoutParams on an item's root; the width fills the list
        // and the height fits the text.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(parent.getContext());
        // Created for every row so the holder's field is never null, but only event rows add it to
        // the layout.
        TextView subtitle = new TextView(parent.getContext());
        row.addView(title);
        if (viewType == TYPE_HEADER) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            row.addView(subtitle);
        }
        return new ItemHolder(row, title, subtitle);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        EventItem item = items.get(position);
        if (item instanceof EventHeaderItem) {
            holder.title.setText(((EventHeaderItem) item).getTitle());
            // Holders are reused, so a header must drop the tap listener a previous event row may
            // have left.
            holder.itemView.setOnClickListener(null);
        } else if (item instanceof EventViewModel) {
            EventViewModel event = (EventViewModel) item;
            holder.title.setText(event.getTitle());
            // Localized medium date of the start, shown alone when there is no subtitle, or else
            // on a second line under it.
            String date = event.getStartDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM));
            holder.subtitle.setText(TextUtils.isEmpty(event.getSubtitle()) ? date : event.getSubtitle() + "\n" + date);
            // Inactive events draw their row as disabled.
            holder.itemView.setEnabled(event.isActive());
            holder.itemView.setOnClickListener(v -> listener.onEventClick(event));
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        /**
         * Kept in the holder so binding needs no view lookups; for header rows the subtitle is not
         * attached to the row.
         */
        final TextView title;
        final TextView subtitle;

        ItemHolder(LinearLayout row, TextView title, TextView subtitle) {
            super(row);
            this.title = title;
            this.subtitle = subtitle;
        }
    }
}
