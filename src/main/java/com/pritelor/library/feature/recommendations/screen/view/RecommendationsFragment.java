/*
 * Shows the recommendations list inside an ad-capable list fragment. onCreate fetches the
 * RecommendationsFeature provider before calling super, so createAdapter can use it when the base
 * class builds the list controller. That controller is cast to RecommendationsScreen and reloaded
 * on every resume and on each link-mode change, and resume also tracks a screen view event.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pritelor.core.model.Product;

import app.ui.AdBannerController;

import app.social.types.LinkMode;

import app.fragments.AdListFragment2;

import app.screenview.ScreenViewTracker;

import app.lists.ListController;

import app.recommendations2.RecommendationsFeature;

import analytics.ScreenViewEvent;


public class RecommendationsFragment extends AdListFragment2 {

    private RecommendationsFeature viewModel;

    private void postSelectedEvent() {
        if (getNavigation() != null && getContext() != null) {
            ScreenViewTracker.trackScreenView(new ScreenViewEvent(getNavigation()));
        }
    }

    @Override
    protected ListController createAdapter() {
        return viewModel.createScreenViewModel(this);
    }

    @Override
    protected void attachAdapterGroup(View adView) {
        // An empty RelativeLayout serves as the ad header and is added to both the controller and
        // the list view.
        RelativeLayout adHolder = new RelativeLayout(getActivity());
        adapter.addHeader(adHolder);

        adListView.addHeader(adHolder);
    }

    @Override
    public void setLinkMode(LinkMode mode) {
        super.setLinkMode(mode);

        if (adapter != null) {
            // The list view is detached from its adapter during the reload and then given the
            // adapter again, so it rebuilds from the reloaded data.
            adListView.setAdapter(null);
            ((RecommendationsScreen) adapter).reloadData();
            adListView.setAdapter(adapter.getAdapter());
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        viewModel = Product.getInstance().getProvider(RecommendationsFeature.class);

        super.onCreate(savedInstance);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((RecommendationsScreen)adapter).reloadData();

        postSelectedEvent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        adListView.setAdTag(AdBannerController.normalizeOrEmpty(getNavigation().getAdPage()));
    }
}
