/*
 * Lists the rows from the item's related cursor. Events get an event adapter with compact dates,
 * where a click opens the details for the serial stored in the clicked view's tag. Venues get a
 * venue list adapter. With no activity or any other item type there is no adapter, so ListSection
 * ignores the loaded cursor and reports HIDDEN.
 */
package app.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import app.items.FragmentRefProvider;
import app.ui.adapters.BaseRowAdapter;
import app.ui.adapters.EventAdapter;
import app.ui.adapters.VenueListAdapter;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.ContentItem;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;

/**
 * <p>Loads a list of rows from another table than the one specified by the models.</p>
 * <p>
 */
public class VenueListRow extends ListSection {

    public VenueListRow(Cursor cursor, FragmentRefProvider ref, DataObject item) {
        super(cursor, ref, item);
    }

    @Override
    protected BaseRowAdapter createAdapter() {
        final FragmentActivity a = getActivity();
        final BaseRowAdapter adapter;
        if (a != null) {
            if (item instanceof Event) {
                // The adapter comes from the Product singleton instead of a direct constructor.
                final EventAdapter eventsAdapter = Product.getInstance().createCursorItem(a, null,
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The serial is taken from the clicked row's view tag.
                        ContentItem.openDetails(EventAdapter.getSerialFromTag(v));
                    }
                });
                adapter = eventsAdapter;
                eventsAdapter.setCompactDates(true);
            } else if (item instanceof Venue) {
                adapter = new VenueListAdapter(a);
            } else {
                adapter = null;
            }
        } else {
            adapter = null;
        }
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int actionKey, Bundle options) {
        // The loader is created for every item type, even when the adapter is null.
        return item.getRelatedCursor(appContext);
    }

}
