/*
 * Shared base for the per-type search result pages. initList builds the empty view from the
 * subclass's title, message and image, installs the adapter the subclass creates, and replays the
 * host's current query unless a refresh is in progress. setQuery stores the query and calls
 * onQueryChanged. trackResultCount sends that stored query in its analytics event, together with
 * the result type and count.
 */
package app.search2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pritelor.core.model.Product;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.util.AndroidUtils;

import app.config.AppConfig;

import app.res.LayoutIds;

import app.ui.adapters.BaseRowAdapter;

import app.fragments.SearchListFragment;

import lists.ListBuilder;

import app.analytics.SearchResultEvent;

import metrics.MetricsComponent;

public abstract class BaseSearchFragment extends SearchListFragment implements SearchFragmentContract {

    /**
     * Set through setRefreshing; while it is true, initList does not replay the host's query.
     */
    protected boolean refreshing = false;
    protected String query = "";

    @Override
    protected void setupAdapter(ListBuilder builder) {}

    protected abstract BaseRowAdapter createAdapter();

    public abstract Drawable getEmptyImage();

    public abstract String getEmptyMessage();

    public abstract String getEmptyTitle();

    @Override
    protected void initList() {

        // The empty view and the list both need the inflated layout, so nothing happens before the
        // view exists.
        if (getView() == null) {
            return;
        }

        EmptyView emptyView = getView().findViewById(android.R.id.empty);
        EmptyView.Builder
                .forView(emptyView)
                .setTitle(getEmptyTitle())
                .setMessage(getEmptyMessage())
                .setImage(getEmptyImage())
                .build();
        emptyView.setState(0);

        BaseRowAdapter adapter = createAdapter();
        ListView listView = getListView();

        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(false);

        if (!refreshing) {
            String q = getSearchHost().getCurrentQuery();
            // Only a host query that has text is replayed.
            if (AndroidUtils.hasText(q)) {
                onQueryChanged(new SearchQuery(q));
            }
        }
    }

    @Override
    protected int getMinQueryLength() {
        return AppConfig.searchMinimumCharacterLength();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    protected void trackResultCount(String type, int count) {

        // The metrics component is looked up from the shared Product instance on each call.
        MetricsComponent metrics = Product
                .getInstance()
                .getComponent(MetricsComponent.class);

        metrics.getAnalyticsTrackUseCase().track(passThrough(new SearchResultEvent(query, type, count)));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        View view = inflater.inflate(LayoutIds.searchResultsList, container, false);
        return view;
    }

    @Override
    public void setQuery(String query) {
        this.query = query;
        onQueryChanged(new SearchQuery(query));
    }

    private static SearchResultEvent passThrough(SearchResultEvent event) {
        return event;
    }
}
