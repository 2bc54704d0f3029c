/*
 * Feeds a RecyclerView grid with one header at adapter position 0, followed by the list items, so
 * every item position is shifted by one through toItemIndex. The header spans all spanCount
 * columns, and each item supplies its own span through the lookup returned by getSpanSizeLookup,
 * which must be given to the grid's layout manager. Whether an item is a tile selects its view
 * type and holder class, and holders are bound according to their class.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eventview.ProfileCardViewHolder;
import app.eventview.ProfileTileViewHolder;
import app.eventview.ScheduleTileViewHolder;
import app.items.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter with a single header row followed by the list items.
 */
public class SectionedGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The spanning factor for the item list. */
    private final int spanCount;

    /** The parent fragment. */
    private final FragmentActivity fragment;

    /** The span size lookup for the grid. */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    /**
     * Empty until setItems is called, so at first the adapter holds only the header.
     */
    private List<ListItem> items = new ArrayList<>();

    /**
     * Construct a new SectionedGridAdapter
     */
    public SectionedGridAdapter(FragmentActivity fragment, int spanCount) {
        this.fragment = fragment;
        // The lookup reads spanCount and items when asked, so later setItems calls are reflected
        // in it.
        this.spanSizeLookup = new HeaderAwareSpanLookup();
        this.spanCount = spanCount;
    }

    /**
     * Inflate layout to view.
     */
    private View inflate(ViewGroup parent, int layoutId) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the view itself.
        return inflater.inflate(layoutId, parent, false /* attachToRoot */);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only ProfileTileViewHolder instances are unbound when recycled.
        if (holder instanceof ProfileTileViewHolder) {
            ((ProfileTileViewHolder)holder).unbind();
        }
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public void setItems(List<ListItem> items) {
        // Keeps the given list itself rather than a copy, and refreshes every position. A null
        // list would make getItemCount throw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // we add 1 to include the header view.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header. For example, position 3 reads items[2] and picks the tile or
        // card type from it.
        return position == 0 ? HEADER_VIEW_TYPE : (items.get(toItemIndex(position)).isTile() ? TILE_ITEM_VIEW_TYPE : CARD_ITEM_VIEW_TYPE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder binds without an item, and tile holders get the item at position minus
        // one.
        if (holder instanceof ProfileCardViewHolder) {
            ((ProfileCardViewHolder)holder).bind();
        } else if (holder instanceof ProfileTileViewHolder) {
            final ListItem item = items.get(toItemIndex(position));
            ((ProfileTileViewHolder) holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_VIEW_TYPE:
                return new ProfileCardViewHolder(fragment, inflate(parent, ProfileCardViewHolder.LAYOUT_ID));
            // The tile view type builds a ScheduleTileViewHolder and the card type builds a
            // ProfileTileViewHolder; any unknown type also gets the card holder.
            case TILE_ITEM_VIEW_TYPE:
                return new ScheduleTileViewHolder(fragment, inflate(parent, ScheduleTileViewHolder.LAYOUT_ID2));
            case CARD_ITEM_VIEW_TYPE:
            default:
                return new ProfileTileViewHolder(fragment, inflate(parent, ProfileTileViewHolder.LAYOUT_ID));
        }
    }

    /**
     * Lookup for the span size based on whether the item is a header.
     */
    private class HeaderAwareSpanLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // Example: with spanCount 3 the header takes all 3 columns, and each item takes its
            // own getSpanSize.
            return position == 0 ? spanCount : items.get(toItemIndex(position)).getSpanSize();
        }
    }

    private int toItemIndex(int position) {
        return position - 1;
    }

    /**
     * The header uses -1 so it cannot clash with the item types 0 and 1.
     */
    private static final int HEADER_VIEW_TYPE = -1;
    private static final int TILE_ITEM_VIEW_TYPE = 1;
    private static final int CARD_ITEM_VIEW_TYPE = 0;
}
