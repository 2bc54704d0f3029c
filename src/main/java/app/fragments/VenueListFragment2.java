/*
 * Container that builds a single-frame layout in code and puts a venue list child fragment into it
 * on first creation. After recreation it finds that child again by container id. Before adding the
 * child, it may set the current map region from the navigation. Back presses and permission
 * results go to the child, and an optional action bar item posts a navigation to either the plain
 * venue list or the category screen. It stays registered on the event bus only while resumed and
 * logs a screen view on each resume.
 */
package app.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.events2.Nav;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.ResourceIds;
import app.screenview.MapsScreenView;
import app.screenview.ScreenViewTracker;

import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.VenueCategory;

import app.navigation.NavigationHost;

import bus.EventBus;

import tasks.TaskWrapper;

/**
 * Container fragment that hosts a child venue fragment. By default
 * it will show the {@link app.fragments.VenueListFragment}.
 *
 */
public class VenueListFragment2 extends BaseFragment {

    // child fragment
    private Fragment content;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // child view manager
        FragmentManager cm = getChildFragmentManager();

        // setup initial list
        if (savedInstanceState == null) {

            // check for dynamic region id
            Nav navigation = getNavigation();
            // A region id of -1 or lower means none; only 0 and above change the current map
            // region, and only on first creation.
            if (navigation != null && navigation.getRegionId() > -1L) {
                MapRegion.setCurrentMapRegion(navigation.getRegionId());
            }

            // transaction
            FragmentTransaction tx = cm.beginTransaction();

            // create initial content
            content = createContentFragment();
            // replace swaps out any fragment already in the container instead of stacking on top
            // of it.
            tx.replace(ResourceIds.venueContent, content);

            // commit
            tx.commit();
        } else {
            // The fragment manager restores the child itself, so it is looked up here; creating it
            // again would put a second copy in the container.
            content = cm.findFragmentById(ResourceIds.venueContent);
        }

    }

    /**
     * Creates the child content fragment
     */
    protected Fragment createContentFragment() {
        // re-route all args
        Bundle args = getArguments();

        // create
        Fragment f = new VenueListFragment();
        // The child gets the container's own arguments object, so both read the same navigation.
        f.setArguments(args);

        return f;
    }

    /**
     * Post the list/map fragment
     */
    protected void openVenues() {
        // show maps
        String uri = VenueCategory.hasNoCategories(getSafeContext()) || AppConfig.isMapForceVenueList()
                ? "/venues"
                : "/venue_category";

        // "/venues" is chosen when there are no categories or config forces the list, otherwise
        // "/venue_category"; the Nav is wrapped in a task before posting.
        EventBus.post(new TaskWrapper(new Nav(uri)));
    }

    protected void postScreenView() {
        if (getNavigation() != null && getContext() != null) {
            MapsScreenView sv = new MapsScreenView(getNavigation());

            // track
            ScreenViewTracker.trackScreenView(sv);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Returns false when there is no child; a child that exists is cast to NavigationHost, so
        // it must implement it.
        return content != null && ((NavigationHost) content).handleBackPressed();
    }

    /**
     * Show list option in the action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // if configured, allow the user to switch to the venue list
        if (AppConfig.isShowMapVenueList()) {

            // icon
            Drawable iconListLocation = ContextCompat.getDrawable(requireContext(), DrawableResIds.listLocation);

            // tint with the action item color
            Theme.applyTint(getSafeContext(), iconListLocation, ColorResIds.actionItem);

            // Clicking the item routes to openVenues through onMenuItemClicked.
            MenuItem timelineItem = menu.add(0, ResourceIds.venueListAction, 10, SemanticsStrings.actionbarVenueListText())
                    .setIcon(iconListLocation)
                    .setOnMenuItemClickListener((item) -> this.onMenuItemClicked(item));

            // depending on configuration
            if(AppConfig.isActionbarShowVenueListText()) {
                // WITH_TEXT also shows the label next to the icon when there is room.
                timelineItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            } else {
                timelineItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    private boolean onMenuItemClicked(MenuItem item) {
        openVenues();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // basic layout
        FrameLayout ly = new FrameLayout(requireContext());
        // The ids let the child fragment manager find the container by ResourceIds.venueContent
        // after recreation.
        ly.setId(ResourceIds.venueRoot);

        // our content view
        FragmentContainerView fl = new FragmentContainerView(requireContext());
        fl.setId(ResourceIds.venueContent);
        ly.addView(fl);

        return ly;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so events arrive only while resumed.
        EventBus.unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (content != null) {
            // The child gets the permission result so it can react to a request it made.
            content.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        postScreenView();

        EventBus.register(this);
    }
}
