/*
 * Lists favorite venues through one VenueListAdapter, loaded with a query filtered by the "type"
 * string array from the arguments, and reloads when a favorite changes.
 */
package app.fragments;

import com.squareup.otto.Subscribe;

import app.data2.VenueFavorites;
import app.events2.FavoriteChangeEvent;
import app.ui.adapters.VenueListAdapter;
import app.util.SqlCursorLoader;

public class SimpleListFragment extends EmptyStateListFragment {

    @Override
    protected SqlCursorLoader createCursorLoader() {
        // Requires arguments to be set; a missing "type" key gives a null array.
        String[] types = getArguments().getStringArray("type");
        String selection = VenueFavorites.buildFavoriteSelection();
        return VenueFavorites.createVenueSearchLoader(getActivity(), selection, types);
    }

    @Override
    public void initList() {
        super.initList();
        VenueListAdapter venueAdapter = new VenueListAdapter(this);
        // Relies on super.initList having set loaderAdapter; the adapter is also kept as
        // cursorAdapter.
        cursorAdapter = venueAdapter;
        loaderAdapter.addAdapter(venueAdapter);

        setLoading(false);

        restartLoader();
    }

    @Subscribe
    public void onStatusChange(FavoriteChangeEvent event) {
        reloadData();
    }

    @Override
    public CharSequence getTitle() {
        return "";
    }
}
