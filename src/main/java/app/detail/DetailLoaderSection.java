/*
 * Shows the subvenues of a venue in a list section through a venue list adapter, using a cursor
 * loader chosen from the model. A venue model supplies its own subvenue loader.
 */
package app.detail;

import android.database.Cursor;
import android.os.Bundle;

import app.ui.adapters.BaseRowAdapter;
import app.ui.adapters.VenueListAdapter;
import app.util.SqlCursorLoader;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;

import androidx.loader.content.Loader;

import app.items.FragmentRefProvider;

/**
 * List section that loads the subvenues of a venue.
 * Other models get an empty loader.
 */
public class DetailLoaderSection extends ListSection {

    public DetailLoaderSection(Cursor cursor, FragmentRefProvider provider, DataObject parent) {
        super(cursor, provider, parent);
    }

    @Override
    protected BaseRowAdapter createAdapter() {
        return new VenueListAdapter(getActivity());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (model instanceof Venue) {
            return ((Venue) model).buildSubvenuesLoader(getActivity());
        } else {
            // Any model that is not a venue gets an empty cursor loader, so the adapter receives
            // no rows instead of a missing loader.
            return SqlCursorLoader.createEmpty(appContext);
        }
    }
}
