/*
 * Provides a list section whose row adapter and cursor loader both depend on the item's runtime
 * type. createAdapter picks a subtitle adapter for EventType and a venue adapter for Venue. Any
 * other item gets a product-created cursor adapter whose row clicks open event details.
 * onCreateLoader asks EventType, Event or Venue items for their related cursor and otherwise falls
 * back to an empty SQL loader, so the list gets a loader in every case.
 */
package app.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import app.ui.adapters.BaseRowAdapter;
import app.ui.adapters.EventAdapter;
import app.ui.adapters.IndexWithSubtitlesAdapter;
import app.ui.adapters.VenueListAdapter;

import app.util.SqlCursorLoader;

import com.pritelor.core.model.Product;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Venue;

import app.items.FragmentRefProvider;

/**
 * List section that loads the items linked to the current {@link DataObject}.
 */
public class DetailPaneLoader extends ListSection {

    public DetailPaneLoader(Cursor cursor, FragmentRefProvider fragmentRefProvider, DataObject event) {
        // pass through to super constructor
        super(cursor, fragmentRefProvider, event);
    }

    @Override
    protected BaseRowAdapter createAdapter() {
        // Stays null when no activity is attached, so callers of createAdapter must cope with a
        // null adapter.
        BaseRowAdapter adapter = null;
        FragmentActivity ctx = getActivity();
        if (ctx != null) {
            if (item instanceof EventType) {
                // use subtitle adapter
                adapter = new IndexWithSubtitlesAdapter(ctx);
            } else if (item instanceof Venue) {
                adapter = new VenueListAdapter(ctx);
            } else {
                // Prepare the loader, inject our default listener
                adapter = Product.getInstance().createCursorItem(ctx, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event serial is read back from the clicked row's tag, so the adapter
                        // must have tagged each row view.
                        long versionNumber = EventAdapter.getSerialFromTag(v);
                        Event.openDetails(versionNumber);
                    }
                });
            }

            // make sure to enable the styling for the last row
            adapter.enableLastRow();
        }
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (item instanceof EventType ||
                item instanceof Event ||
                item instanceof Venue) {
            Loader<Cursor> related = item.getRelatedCursor(appContext);
            // A type that matches but has no related cursor still falls through to the empty
            // loader below.
            if (related != null) return related;
        }
        // return an empty loader otherwise
        return SqlCursorLoader.createEmpty(getContext());
    }
}
