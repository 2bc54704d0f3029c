package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.lists.ListController;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.social.types.LinkMode;
import app.util.BottomBarLocator;

import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.BottomBarView;

/**
 * Subclasses supply the ListController; this class wires its adapter, container, bottom bar and
 * empty view into the ad list.
 */
public abstract class AdListFragment2 extends BaseFragment {

    /**
     * the controller that provides the list adapter.
     */
    protected ListController adapter;

    /**
     * the list view.
     */
    protected AzimovAdListView<BaseAdapter> adListView;

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.adListFragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // the list view for this class
        adListView =
                (AzimovAdListView<BaseAdapter>) view.findViewById(ResourceIds.adList);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create the adapter
        adapter = createAdapter();
    }

    /**
     * @return the adapter for this fragment.
     */
    protected abstract ListController createAdapter();

    /**
     * attach the bottom bar.
     *
     * @param view - the parent view
     */
    protected void attachBottomBar(final View view) {
        // bottom bar view
        if (null != view) {
            final BottomBarView bbv = BottomBarLocator.find(view, ResourceIds.bottomBar);
            adapter.setBottomBar(bbv);
        }
    }

    /**
     * set the empty state.
     */
    protected void setEmptyState() {
        // show the empty view
        final View emptyView = adapter.getEmptyView();
        // Uses the controller's empty view, so the list shows it when the adapter has no rows.
        adListView.setEmptyView(emptyView);
    }

    /**
     * attach the adapter group.
     *
     * @param view - the parent view
     */
    protected void attachAdapterGroup(final View view) {
        // adapter group view
        if (null != view) {
            final ViewGroup v = view.findViewById(ResourceIds.adapterContainer);
            adapter.addHeader(v);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View parent = getView();
        if (null == parent) {
            // Without a view the wiring is skipped, and the list gets no adapter.
            return;
        }

        // add a adapter listener
        addListener(adapter);

        // attach the adapter group
        attachAdapterGroup(parent);

        // attach the bottom bar
        attachBottomBar(parent);

        // set the adapter
        adListView.setAdapter(adapter.getAdapter());
        adapter.load();

        // set the empty state
        setEmptyState();
    }

    @Override
    public void onDestroy() {
        // The controller is dropped when the fragment is destroyed; no method may use it after
        // onDestroy.
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adListView != null) {
            // Ads run only while the fragment is started and stop in onStop; a null list view is
            // skipped.
            adListView.startAds();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adListView != null) {
            adListView.stopAds();
        }
    }

    @Override
    public LinkMode getLinkMode() {
        return LinkMode.MASTER;
    }
}
