/*
 * Builds a tabbed pager whose tabs are read once from a JSON configuration string and cached in
 * the tabs field. The config is either a bare array or an object holding a "tabs" array, and each
 * entry gives a display name and a type. The inner adapter reads that same cached list for the
 * page count, the titles and the fragments, so all of them see one order. On setup the pager can
 * jump to a tab named by the navigation. Back presses and link mode changes are passed on to child
 * fragments that are navigation hosts.
 */
package app.fragments;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import app.beacon.BluetoothFeature;
import app.config.AppConfig;
import app.events2.Nav;
import app.screenview.AttendeeListScreenView;
import app.screenview.ScreenViewTracker;
import app.social.types.LinkMode;
import app.util.LogUtil;

import com.pritelor.core.model.Product;

import app.navigation.NavigationHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import venues.RadarFragment;

/**
 * ViewPager which can have multiple tabs. The tabs are defined by the CONFIG_attendee_tabs.
 */
public class AttendeeTabsFragment extends PagerTabsFragment {

    // types of tabs that can be displayed
    private enum TabType {
        /**
         * Constant names are matched against the config "type" after upper-casing, and against the
         * navigation tab name ignoring case.
         */
        ATTENDEES,
        FB_FRIENDS,
        LI_FRIENDS,
        MATCHES,
        AROUND_ME_VENUE
    }

    // internal class for holding the type and name of a tab
    private static class Tab {
        /**
         * Shown as the page title; it is empty for the fallback tab.
         */
        String name;
        TabType type;

        private Tab(String name, TabType type) {
            this.name = name;
            this.type = type;
        }
    }

    // list of the tabs
    private List<Tab> tabs;

    /**
     * Create the fragment suitable for the tab
     */
    private static Fragment createFragmentForTab(TabType tab) {

        // Each call returns a new fragment; types with no case here fall through to the null
        // return.
        switch (tab) {
            case ATTENDEES:
                return new CategoryListFragment(); // tab with attendee categories
            case MATCHES:
                // This tab's fragment comes from a navigation route rather than a direct
                // constructor.
                Nav nav = new Nav("/matches");
                return nav.createFragment(); // tab with recommended matches
            case AROUND_ME_VENUE:
                return new RadarFragment();     // tab with beacon radar view

        }

        return null;
    }

    /**
     * Lazy load the tabs from CONFIG_attendee_tabs
     */
    private List<Tab> getTabs() {
        // Parsing happens only on the first call; later calls reuse the cached list, so config
        // changes afterwards are not picked up by this instance.
        if (tabs == null) {
            // The networking tabs config wins; the attendee tabs config is read only when it is
            // null or empty.
            String tabConfig = AppConfig.networkingTabs();

            if (TextUtils.isEmpty(tabConfig)) {
                tabConfig = AppConfig.attendeeTabs();
            }

            if (!TextUtils.isEmpty(tabConfig)) {
                try {
                    JSONArray tabsArray = null;
                    // Example: {"tabs":[...]} takes the object branch, while [...] is parsed
                    // directly as an array.
                    if (tabConfig.startsWith("{")) {
                        JSONObject tabsObject = new JSONObject(tabConfig);
                        tabsArray = tabsObject.getJSONArray("tabs");
                    } else {
                        tabsArray = new JSONArray(tabConfig);
                    }
                    tabs = new ArrayList<>(tabConfig.length());
                    for (int i = 0; i < tabsArray.length(); i++) {
                        JSONObject jSONObject = tabsArray.getJSONObject(i);
                        // A missing name throws JSONException, which ends parsing of every
                        // remaining entry.
                        String title = jSONObject.getString("name");
                        TabType tabType;
                        try {
                            // Locale.US keeps "matches" mapping to MATCHES whatever the device
                            // locale; an unknown type makes valueOf throw, and only that entry is
                            // skipped.
                            tabType = TabType.valueOf(jSONObject.getString("type").toUpperCase(Locale.US));
                            // The radar tab is silently dropped when the beacon manager reports no
                            // beacon support.
                            if (tabType == TabType.AROUND_ME_VENUE) {
                                if (!Product.getInstance().getComponent(BluetoothFeature.class).getBeaconManager().isBeaconsSupported()) {
                                    continue;
                                }
                            }
                            tabs.add(new Tab(title, tabType));
                        } catch (IllegalArgumentException e) {
                            // unknown tab type
                            LogUtil.logDebugOrError("AttendeeList_Activity_Fragment", "Invalid tag name", e);
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.logDebugOrError("AttendeeList_Activity_Fragment", "Error when parsing CONFIG_attendee_tabs", e);
                    // Any tabs collected before the error are discarded.
                    tabs = new ArrayList<>();
                }
            } else {
                tabs = new ArrayList<>();
            }
        }

        // An empty, missing or unusable config ends with one untitled ATTENDEES tab, so the pager
        // never has zero pages; because the list is cached, this adds the tab once.
        if (tabs.isEmpty()) {
            // add a generic tab
            tabs.add(new Tab("", TabType.ATTENDEES));
        }

        return tabs;
    }

    @Override
    protected PagerAdapter createAdapter() {
        // The child fragment manager makes the tab fragments children of this fragment.
        return new TabPagerAdapter(getChildFragmentManager());
    }

    @Override
    protected void setupViewPager(View view) {
        super.setupViewPager(view);
        // Example: nav tab "matches" with tabs [ATTENDEES, MATCHES] selects position 1; if nothing
        // matches, the pager keeps its default page.
        Nav nav = getNavigation();
        if (nav != null) {
            String tag = nav.getTab();
            if (!TextUtils.isEmpty(tag)) {
                int currentPosition = 0;
                for (Tab tab : getTabs()) {
                    // This compares the tab type, not the display name.
                    if (tab.type.name().equalsIgnoreCase(tag)) {
                        viewPager.setCurrentItem(currentPosition);
                        break;
                    }
                    currentPosition++;
                }
            }
        }
    }

    protected void logScreenView() {
        // The screen view is tracked only when there is navigation and the fragment is attached to
        // a context.
        if (getNavigation() != null && getContext() != null) {
            ScreenViewTracker.trackScreenView(new AttendeeListScreenView(getNavigation()));
        }
    }

    @Override
    public void setLinkMode(LinkMode mode) {
        super.setLinkMode(mode);
        // Only fragments that currently exist get the mode; tabs created later are not reached by
        // this loop.
        List<Fragment> c = getChildFragmentManager().getFragments();
        if (c != null) {
            for (Fragment f : c) {
                if (f instanceof NavigationHost) {
                    ((NavigationHost) f).setLinkMode(mode);
                }
            }
        }
    }

    @Override
    public boolean handleBackPressed() {

        // see if we have a current tab
        Fragment f = getCurrentFragment();
        // The current page gets the back press first and its answer is returned as is; super runs
        // only when that page is not a navigation host.
        if (f != null && f instanceof NavigationHost) {
            return ((NavigationHost) f).handleBackPressed();
        }

        return super.handleBackPressed();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns from other screens.
        logScreenView();
    }

    @Override
    public LinkMode getLinkMode() {
        // Always MASTER, whatever mode was passed to setLinkMode.
        return LinkMode.MASTER;
    }

    /*
     * TabPagerAdapter is responsible for initializing tab fragments and tab titles
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            // 1 is the FragmentStatePagerAdapter behavior in which only the current page fragment
            // is resumed.
            super(fm, 1);
        }

        @Override
        public int getCount() {
            // Never zero, because getTabs always adds the fallback tab.
            return getTabs().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabs().get(position).name;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = createFragmentForTab(getTabs().get(position).type);
            // Every tab gets this fragment's own arguments object.
            f.setArguments(getArguments());
            return f;
        }
    }
}
