package app.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.config.AppConfig;
import app.events2.Nav;
import app.fragments.BaseFragment;
import app.navigation.NavigationHost;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.search2.SearchFragmentContract;
import app.social.types.LinkMode;
import app.util.AndroidUtils;
import app.util.TabStripStyler;

/**
* A search screen that shows its results in tabs
* 
*/
public class SearchFragment extends BaseFragment implements ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener, SearchTabsAdapter.OnTabsLoadedListener, app.fragments.SearchListFragment.SearchHost {
	protected SearchView searchView;
	protected ViewPager viewPager;
	protected PagerSlidingTabStrip tabStrip;
	protected SearchTabsController tabsController;
	protected SearchTabsAdapter tabsAdapter;
	
	/**
	* The key used to restore the search text
	*/
	private final String extraSearchTextKey = SearchFragment.class.getName() + ".EXTRA_SEARCH_TEXT";
	
	/**
	* The search text to apply to the search view once it is loaded
	*/
	protected String searchText = "";

	@Override
	public String getCurrentQuery() {
		return searchText;
	}

	@SuppressLint("HandlerLeak")
	protected final Handler searchHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The current tab and searchText are read when the message runs, not when it
					// is sent, so a delayed search uses the latest text.
					final SearchFragmentContract searchFragment = tabsAdapter.getSearchFragment(viewPager.getCurrentItem());
					if (searchFragment != null) {
						// texts shorter than the configured minimum run as an empty query
						searchFragment.setQuery(searchText == null || searchText.length() < AppConfig.searchMinimumCharacterLength() ? "" : searchText);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public boolean onQueryTextChange(String newText) {
		this.searchText = newText;
		// The configured delay is in seconds, so 0.5 gives 500 milliseconds. Each call restarts
		// the delay, so only the last text within it is searched.
		searchDelayed((long) (AppConfig.searchAutomaticExecutionDelay() * 1000.0F));
		return true;
	}

	/**
	* Cancel any pending search events
	*/
	protected void cancelPendingSearch() {
		searchHandler.removeMessages(1);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		this.searchText = query;
		searchNow();
		return false;
	}

	
	/**
	* Execute a search instruction immediately for the current tab
	*/
	protected void searchNow() {
		// Dropping the pending message first keeps a delayed search from running again just after
		// this one.
		cancelPendingSearch();
		searchHandler.sendEmptyMessage(1);
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		final SearchFragmentContract searchFragment = tabsAdapter.getSearchFragment(position);
		if (searchFragment != null) {
			// Searches the pager's current item, not this position, and only when a fragment
			// already exists at this position.
			searchNow();
		}
	}
	
	/**
	* Execute a search instruction for the current tab after the given delay
	*/
	protected void searchDelayed(long delay) {
		cancelPendingSearch();
		searchHandler.sendEmptyMessageDelayed(1, delay);
	}

	/**
	* Restore search text by typing it into the search bar
	*/
	protected void restoreSearchText(String searchText) {
		if (searchView != null && AndroidUtils.hasText(searchText)) {
			// Deferred with post, so it runs after the current callback returns.
			searchView.post(() -> applySearchText(searchText));
		}
	}

	private void applySearchText(String t) {
		// The text is set without submitting. The searchNow call afterwards cancels any delayed
		// search the text change scheduled and runs one right away.
		searchView.setQuery(t, false);
		searchView.setIconified(false);
		searchView.clearFocus();
		searchNow();
	}

	@Override
	public void setLinkMode(LinkMode mode) {
		super.setLinkMode(mode);
		// update all loaded child fragments
		for (Fragment f : getChildFragmentManager().getFragments()) {
			if (f instanceof NavigationHost) {
				((NavigationHost) f).setLinkMode(mode);
			}
		}
	}

	/**
	* Reloads the current tab, if possible
	*/
	private void reloadCurrentTab() {
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void onTabsLoaded() {
		// Posted so the reload runs after the current adapter pass has finished.
		viewPager.post(this::reloadCurrentTab);
	}
	
	@Override
	public boolean handleBackPressed() {
		// let the current tab handle it first
		final NavigationHost currentTab = tabsAdapter.getSearchFragment(viewPager.getCurrentItem());
		// The current tab's result is returned as is; super is used only when no tab fragment is
		// found.
		return currentTab != null ? currentTab.handleBackPressed() : super.handleBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setup the fragment options
		setHasOptionsMenu(true);

		// setup the tabs
		Nav nav = getNavigation();
		if (nav == null) {
			// Without a navigation, a plain /search navigation is used so the controller always
			// has one.
			nav = new Nav("/search");
		}
		tabsController = new SearchTabsController(nav);
		if (savedInstanceState != null) {
			// Saved text takes priority, and the navigation's query is only used on a fresh start.
			searchText = savedInstanceState.getString(extraSearchTextKey, searchText);
		} else {
			searchText = nav.getSearchQuery();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// initialize the search view
		final MenuItem searchViewItem = menu.findItem(ResourceIds.searchItem);
		if (searchViewItem != null) {
			// get the search view action
			searchView =  (SearchView) searchViewItem.getActionView();
			if (searchView != null) {
				searchView.setSearchableInfo(null);
				searchView.setOnQueryTextListener(this);

				// restore any pending search text
				if (AndroidUtils.hasText(searchText)) {
					restoreSearchText(searchText);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate the view
		return inflater.inflate(LayoutIds.searchTabs, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();

		// prevent pending search from running
		cancelPendingSearch();
		// The listener is removed while paused so text changes made during that time schedule no
		// search; onResume attaches it again.
		final SearchView currentSearchView = searchView;
		if (currentSearchView != null) {
			currentSearchView.setOnQueryTextListener(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// restore the listener and the search text
		final SearchView currentSearchView = searchView;
		if (currentSearchView != null) {
			currentSearchView.setOnQueryTextListener(this);
			// Applying the text again also triggers an immediate search.
			restoreSearchText(searchText);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(extraSearchTextKey, searchText);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// setup the view pagers and stuff
		viewPager = view.findViewById(ResourceIds.viewPager);
		tabStrip =  view.findViewById(ResourceIds.tabStrip);

		// setup the tabs adapter
		tabsAdapter = new SearchTabsAdapter(getChildFragmentManager());
		tabsAdapter.setOnTabsLoadedListener(this);
		viewPager.setAdapter(tabsAdapter);
		viewPager.addOnPageChangeListener(this);
		tabStrip.setViewPager(viewPager);
		tabStrip.setShouldExpand(true);
		TabStripStyler.applyDefaultStyle(tabStrip);

		// populate tab information
		tabsController.populateTabs(tabsAdapter, viewPager, tabStrip);
	}
}
