/*
 * Hosts a list with ad banners whose adapter a subclass supplies. The layout is inflated in
 * onCreateView, the list is looked up in onViewCreated, its ads are stopped in onStop, and the
 * reference is dropped in onDestroyView, so adList is tied to the current view.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.events2.Nav;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.ui.AdBannerController;

import com.selbero.azimov.view.AzimovAdListView;

/**
 * List screen under the page's ad banners; subclasses give the list its adapter.
 */
public abstract class AdListFragment extends BaseFragment {

    protected AzimovAdListView<BaseAdapter> adList;

    /**
     * The ad page of this list, from the navigation; "" when there is none.
     */
    protected String getListType() {
        Nav nav = getNavigation();
        return AdBannerController.normalizeOrEmpty(nav != null ? nav.getAdPage() : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.adListFragment, container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The generic cast is unchecked: at runtime only AzimovAdListView is verified, not the
        // adapter type.
        adList = (AzimovAdListView<BaseAdapter>) view.findViewById(ResourceIds.adList);
    }

    @Override
    public void onStop() {
        super.onStop();
        // adList is null here if the layout holds no view with that id.
        if (adList != null) {
            adList.stopAds();
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so nothing keeps the old view alive; onViewCreated sets it again
        // for a new view.
        adList = null;
        super.onDestroyView();
    }
}
