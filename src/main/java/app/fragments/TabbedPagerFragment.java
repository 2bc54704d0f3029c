/*
 * Hosts a ViewPager of child fragments under a sliding tab strip, with the tabs filled in by a
 * controller built from the navigation. onCreate builds that controller and onViewCreated hands it
 * the pager adapter, the pager and the strip; without navigation no controller exists and no tabs
 * are loaded. Link mode and back presses are passed on to child fragments that are NavigationHost.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.events2.Nav;
import app.navigation.NavigationHost;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.social.types.LinkMode;
import app.ui.GenericTabsController;
import app.ui.adapters.FragmentTabPagerAdapter;
import app.util.TabStripStyler;

import com.selbero.azimov.view.PagerSlidingTabStrip;

public class TabbedPagerFragment extends BaseFragment {

    /**
     * Tab helper
     */
    private GenericTabsController tabHelper;

    /**
     * Pager adapter
     */
    private FragmentTabPagerAdapter pagerAdapter;

    public TabbedPagerFragment() {
        this.tabHelper = null;
    }

    @Override
    public void setLinkMode(LinkMode filter) {
        super.setLinkMode(filter);

        // Tell children to do the same
        for (Fragment f : this.getChildFragmentManager().getFragments()) {
            // Only child fragments already attached to the child manager get the new mode.
            if (f instanceof NavigationHost) {
                ((NavigationHost) f).setLinkMode(filter);
            }
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Get the current fragment
        Fragment f = this.pagerAdapter.getCurrentFragment();
        // The page on screen gets the back press first and its answer is returned as is; other
        // pages fall back to the base handling. pagerAdapter is set only in onViewCreated.
        if (f instanceof NavigationHost) {
            return ((NavigationHost) f).handleBackPressed();
        }
        return super.handleBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in building the options menu.
        this.setHasOptionsMenu(true);

        // Create the tab helper
        Nav nav = getNavigation();
        if (nav != null) {
            this.tabHelper = new GenericTabsController(nav);
        }
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle savedInstanceState) {
        // Return the view we need
        return pInflater.inflate(LayoutIds.fragmentTabbedPager, pContainer, false);
    }

    @Override
    public void onViewCreated(View pView, Bundle savedInstanceState) {
        super.onViewCreated(pView, savedInstanceState);

        // Get various views
        ViewPager pager = pView.findViewById(ResourceIds.pager);
        PagerSlidingTabStrip tabStrip = pView.findViewById(ResourceIds.tabStrip);

        // Setup the pager and tabs
        this.pagerAdapter = new FragmentTabPagerAdapter(getChildFragmentManager());
        pager.setAdapter(this.pagerAdapter);
        tabStrip.setViewPager(pager);
        tabStrip.setShouldExpand(true);

        // Style the tabs
        TabStripStyler.applyDefaultStyle(tabStrip);

        // Add the tabs we need
        if (this.tabHelper != null) {
            // The controller decides which tabs to add; with a null controller the pager stays
            // empty.
            this.tabHelper.loadTabs(this.pagerAdapter, pager, tabStrip);
        }
    }
}
