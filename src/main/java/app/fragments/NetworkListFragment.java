package app.fragments;

import android.view.View;

import app.config.AppConfig;
import app.data2.IndexFavoritesDao;
import app.events2.FavoriteChangeEvent;
import app.ui.adapters.IndexWithSubtitlesAdapter;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;

import com.selbero.azimov.model.EventType;

import favorite.ConfigReader;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows a list of all networks that can either be opened individually or show pick
 * a variant (for the tiered setups)
 *
 */
public class NetworkListFragment extends EmptyStateListFragment {

    // the max degree of the tier
    private int getMaxDegree() {
        // A missing "max_degree" argument reads as 0, which keeps tier headers off. The arguments
        // bundle itself must be set.
        return getArguments().getInt("max_degree");
    }

    /**
     * Tier headers only show when the max degree is above 2. For example, a degree of 3 shows them
     * and a degree of 2 does not.
     */
    @Override
    public void initList() {
        super.initList();

        // create a new adapter
        cursorAdapter = new IndexWithSubtitlesAdapter(

                // the activity
                getActivity(),

                // update to this network on click
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row tag holds the type id as a boxed Long. Rows with an id of zero
                        // or less ignore clicks.
                        long typeId = (Long) v.getTag();
                        if (typeId > 0) {
                            selectedPosition = getListView().getPositionForView(v);
                            // Header rows are subtracted so the position indexes adapter rows. For
                            // example, list position 3 with one header gives 2.
                            selectedPosition -= getListView().getHeaderViewsCount();

                            ReplaceInfoUtil.refreshModel(new EventType(typeId));
                        }
                    }
                });

        // group up by first letter
        ((IndexWithSubtitlesAdapter) cursorAdapter).setGrouped(AppConfig.isFavoritesIndexShowAutoHeader());

        // group by tiers if we have tiered versions
        ((IndexWithSubtitlesAdapter) cursorAdapter).setShowDateHeaders(
                AppConfig.isFavoritesIndexShowTierHeader() && getMaxDegree() > 2);

        // show the fast scroll bar on the right
        ((IndexWithSubtitlesAdapter) cursorAdapter)
                .setUseNameIndex(AppConfig.isFavoritesIndexShowScrollAlphaIndex());

        // attach the adapter to the list
        loaderAdapter.addAdapter(cursorAdapter);

        // ready to load the data
        setLoading(false);

        // start the actual data load
        restartLoader();
    }

    @Override
    protected SqlCursorLoader createCursorLoader() {

        // get the str types
        String[] types = getArguments().getStringArray("type");

        // check for non-favorite nodes
        ConfigReader cr = new ConfigReader();

        // When the reader is enabled, its primary key is removed from the requested types and the
        // order of the rest is kept. The "type" array must be present.
        if (cr.isEnabled()) {
            List<String> list = new ArrayList<String>();

            for (String s : types) {
                if (!s.equals(cr.getPrimaryKey())) {
                    list.add(s);
                }
            }

            types = list.toArray(new String[list.size()]);
        }

        // get the max degree
        int maxDegree = getMaxDegree();

        // use fancy query, takes the tiers into account
        return IndexFavoritesDao.buildTieredEventTypeQuery(getActivity(), types, maxDegree);
    }

    /**
     * Handle favorite change
     */
    @Subscribe
    public void onStatusChange(FavoriteChangeEvent e) {

        // update the list
        reloadData();
    }

    @Override
    public CharSequence getTitle() {
        // This screen has an empty title.
        return "";
    }
}
