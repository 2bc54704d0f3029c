/*
 * Lists map regions in a dialog, using a cursor loaded through the LoaderManager.
 * onPostActivityCreated sets the dialog title, wraps a MapRegionAdapter in a ListBuilder as the
 * list adapter, then starts loader 0. onCreateLoader builds the region loader for that id.
 * onLoadFinished swaps the cursor in and calls toggleLoading(true), and onLoaderReset releases the
 * cursor again.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.config.SemanticsStrings;
import app.ui.adapters.MapRegionAdapter;
import lists.ListBuilder;

import com.selbero.azimov.model.MapRegion;

public class CursorListFragment2
        extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private MapRegionAdapter adapter;

    // <editor-fold defaultstate="collapsed" desc="Load cursor data">
    @Override
    public void onLoaderReset(
            Loader<Cursor> cursorLoader) {
        // The adapter is only created in onPostActivityCreated, so a reset that comes before then
        // has nothing to clear.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(
            int loaderId,
            Bundle bundle) {
        // Only loader id 0 is known here; any other id gets null.
        switch (loaderId) {
            case 0:
                return MapRegion.createMapRegionsLoader(getActivity());
            default:
                return null;
        }
    }

    @Override
    protected void onPostActivityCreated(
            Bundle bundle) {

        ListBuilder builder = new ListBuilder();
        getDialog().setTitle(SemanticsStrings.mapsFloorplansList());

        this.adapter = new MapRegionAdapter(getActivity(), null, 
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click listener passed to the adapter closes the whole dialog.
                        getDialog().dismiss();
                    }
                });
        builder.addAdapter(adapter);
        setListAdapter(builder);

        // The loader is started after the adapter exists, because onLoadFinished uses the adapter
        // without a null check.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(
            Loader<Cursor> cursorLoader,
            Cursor cursor) {
        adapter.swapCursor(cursor);
        toggleLoading(true);
    }
    // </editor-fold>

    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setPadding(10, 10, 10, 10);
    }

}
