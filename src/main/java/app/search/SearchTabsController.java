package app.search;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.model.Product;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.events2.Nav;
import app.util.AndroidUtils;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Builds the search tabs from the tab list of a navigation
*
*/
public class SearchTabsController {
	/**
	* The json array describing the tabs to display
	*/
	private JSONArray tabsJson;
	
	/**
	* Create a controller for the tabs of the given navigation
	*/
	public SearchTabsController(Nav baseNav) {
		this.tabsJson = baseNav.getSearchTabsArray();
	}

	/**
	* Populate tabs from the json information
	*/
	public void populateTabs(SearchTabsAdapter tabsAdapter, ViewPager viewPager, PagerSlidingTabStrip tabStrip) {
		final List<Nav> navTabs = new ArrayList<>();
		int positionToSelect = 0;
		// Entries are checked in order; a rejected or malformed entry is skipped without stopping
		// the rest.
		for (int i = 0; i < tabsJson.length(); i++) {
			try {
				final JSONObject tab = tabsJson.getJSONObject(i);
				// A missing url throws JSONException and drops the whole entry; title and selected
				// are optional.
				final String url = tab.getString("url");
				final String title = tab.optString("title", null);
				final boolean selected = tab.optBoolean("selected");
				final Nav nav = new Nav(Uri.parse(url));
				// make sure the path is allowed
				if (!"/search_results".equals(nav.getPath())) {
					LogUtil.logDebug("SearchTabsController", "Only /search_results are allowed as tabs within search.");
					continue;
				}
				// make sure the target is not recursively trying to import tabs
				if (nav.hasSearchTabs() || nav.hasTabs()) {
					LogUtil.logDebug("SearchTabsController", "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
					continue;
				}
				// check for custom title in config
				if (title != null) {
					nav.setTitle(title);
				}
				// must have a valid title
				if (!AndroidUtils.hasText(nav.getTitle())) {
					continue;
				}
				// must be registered for a valid component
				if (Product.getInstance().createMessaging().createSearchFragment(nav) == null) {
					continue;
				}
				navTabs.add(nav);

				// if the tab must be selected (that was loaded), then do so
				if (selected) {
					// Index into the filtered list, not the json array. If several entries are
					// selected the last one wins; with none, the first tab is shown.
					positionToSelect = navTabs.size() - 1;
				}
			} catch (JSONException e) {
				LogUtil.logDebug("SearchTabsController", "Invalid Json for tab: " + tabsJson.optString(i));
			}
		}
		// apply the tabs now
		tabsAdapter.setTabs(navTabs);
		tabStrip.updateTabs();
		viewPager.setCurrentItem(positionToSelect);
	}
}
