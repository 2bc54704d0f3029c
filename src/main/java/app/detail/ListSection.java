package app.detail;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.loader.content.Loader;

import app.items.DetailsItem;
import app.items.FragmentRefProvider;
import app.ui.adapters.BaseRowAdapter;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;

/**
 * <p>
 * A list view section can be used to show multiple items as a list.</p>
 * <p>
 */
abstract public class ListSection extends BaseCardSection {

    /**
     * May be null when createAdapter returns null, so every use checks it.
     */
    protected BaseRowAdapter adapter;
    private LinearLayout container;

    public ListSection(Cursor cursor, FragmentRefProvider ref, DataObject item) {
        super(cursor, ref, item);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Drops the cursor held by the adapter when the loader is reset.
            adapter.swapCursor(null);
        }
    }

    /**
     * <p>Remove the old views and add all the new views. </p>
     */
    protected void rebuildViews() {
        // Every row is created fresh, with no convertView, so the cost grows with the adapter
        // count.
        container.removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final View v = adapter.getView(i, null, container);
            container.addView(v);
        }
        if (adapter != null && adapter.getCount() == 0) {
            final View empty = createEmptyView();
            if (empty != null) container.addView(empty);
        }
    }

    /**
     * <p>Rebuilds the views in case of data refresh or state change within the adapter</p>
     */
    protected void refreshViews() {
        // Before createView the container does not exist, and only the listeners are rebound.
        if (container != null) {
            rebuildViews();
            //recompute the table size (as notifyReady does, only when someone listens)
            if (callback != null) callback.onResult(this);
        }
        //rebind the notification since this may wipe out the listeners
        rebindListeners();
    }

    protected abstract BaseRowAdapter createAdapter();

    protected View createEmptyView() {
        return null;
    }

    @Override
    protected View createView(ViewGroup parent) {
        final Context ctx = contextRef.get();
        final Context context = (ctx == null) ? Controller.getAppContext() : ctx;
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container = new LinearLayout(context);
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.VERTICAL);
        //calls to implementation for creating the new adapter
        adapter = createAdapter();
        //calling to rebuild views
        rebuildViews();
        //starts loading the data
        initLoader();
        return container;
    }

    @Override
    public DetailsItem.Status getStatus() {
        Status status = Status.HIDDEN;
        // Visible with at least one row, or with an empty view for zero rows; a null adapter is
        // always HIDDEN.
        if (adapter != null && (adapter.getCount() > 0 || (createEmptyView() != null))) {
            status = Status.VISIBLE;
        }
        return status;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        if (adapter != null) {
            // The cursor is swapped in before notifyReady and the rebuild, so both see the new
            // rows.
            adapter.swapCursor(cursor);
            notifyReady();

            refreshViews();
        }
    }

    @Override
    protected boolean allowsEmptyList() {
        return true;
    }

}
