package lists;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter built from pieces in order: other adapters and single views (headers, rows), shown
 * one after another in one list.
 */
public class ListBuilder extends BaseAdapter {

    /** One piece: an adapter, or a single view with whether it can be clicked. */
    private static final class Piece {
        final ListAdapter adapter;
        final View view;
        final boolean enabled;

        Piece(ListAdapter adapter, View view, boolean enabled) {
            this.adapter = adapter;
            this.view = view;
            this.enabled = enabled;
        }

        int getCount() {
            return adapter != null ? adapter.getCount() : 1;
        }
    }

    private final List<Piece> pieces = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Appends an adapter; the list follows its changes.
     */
    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter, null, false));
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /**
     * Appends a view that can not be clicked, such as a header.
     */
    public void addView(View view) {
        addRow(view, false);
    }

    /**
     * Appends a view; enabled rows can be clicked.
     */
    public void addRow(View view, boolean enabled) {
        pieces.add(new Piece(null, view, enabled));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.adapter != null ? piece.adapter.getItem(position) : piece.view;
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        int start = 0;
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < start + size) {
                return piece.adapter != null ? piece.adapter.getItemId(position - start) : position;
            }
            start += size;
        }
        return -1;
    }

    /**
     * Pieces may be added after the list took the adapter, so views are not recycled across them.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.adapter != null ? piece.adapter.isEnabled(position) : piece.enabled;
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Piece piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                return piece.adapter != null ? piece.adapter.getView(position, null, parent) : piece.view;
            }
            position -= size;
        }
        return null;
    }
}
