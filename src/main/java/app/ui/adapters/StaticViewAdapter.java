package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * An adapter for displaying a set of static views.
 */
public class StaticViewAdapter extends BaseRowAdapter {

    /**
     * Views are kept in insertion order. A list position is the index here.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private boolean closed = false;

    /**
     * Create a new view adapter.
     *
     * @param context the context
     */
    public StaticViewAdapter(Context context) {
        super(context, null, null);
    }

    /**
     * Add and notify
     *
     * @param contentView the view
     */
    public void addView(View contentView) {
        addViewAndNotify(contentView, true);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // getView returns stored views directly, so layout id 0 and the null newView are not
        // reached through it.
        return 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
    }

    /**
     * Add a view to be displayed
     *
     * @param contentView the view
     * @param notify      whether to notify change
     */
    public void addViewAndNotify(View contentView, boolean notify) {
        // Null views are ignored without notifying.
        if (contentView == null) {
            return;
        }

        views.add(contentView);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Hide all items in the list.
     */
    public void disableItems() {
        // One-way: nothing resets closed. The views are kept but the count becomes 0. A notify is
        // sent here.
        closed = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (closed) {
            return 0;
        }

        return views.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored. The same View instance is returned for a position every time.
        return views.get(position);
    }
}
