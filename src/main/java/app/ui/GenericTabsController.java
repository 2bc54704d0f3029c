/*
 * Builds the tab pages from a JSON array supplied by a Nav. Each entry must have a "url", may have
 * a "title", and may set "selected" to mark the default tab. Valid entries become Nav items that
 * are placed in the pager adapter, then the tab strip is refreshed and the default page selected.
 */
package app.ui;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.util.AndroidUtils;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.events2.Nav;

import app.ui.adapters.FragmentTabPagerAdapter;

/**
 * Tab controller for generic nav tabs that are loaded from a JSON string in the config.
 */
public class GenericTabsController {

	/**
	 * Captured once in the constructor; every loadTabs call reads the same array.
	 */
	private JSONArray tabs;

	public GenericTabsController(Nav nav){
		this.tabs = nav.getTabsArray();
	}

	/**
	 * Load the view pager and sliding tabs with the generic tabbed items.
	 */
	public void loadTabs(FragmentTabPagerAdapter adapter, ViewPager viewPager, PagerSlidingTabStrip tabs) {
		List<Nav> items = new ArrayList<Nav>();

		int initialTabIndex = 0;
		// An entry is skipped when its JSON is invalid, when its Nav has tabs of its own, or when
		// it ends up with no title or no fragment.
		for (int i=0; i<this.tabs.length(); i++) {
			try {
				JSONObject item = this.tabs.getJSONObject(i);
				String url = item.getString("url");
				String title = item.optString("title", null);
				boolean isDefault = item.optBoolean("selected");

				Nav nav = new Nav(Uri.parse(url));

				if(!nav.hasTabs()) {

					if (title != null)
						nav.setTitle(title);

					if (AndroidUtils.hasText(nav.getTitle()) && nav.createFragment() != null) {
						items.add(nav);

						if (isDefault) {
							// The index counts kept items, not JSON entries: with entries 0, 1 and
							// 2, where 1 is dropped and 2 is selected, the index is 1. If several
							// are selected the last wins; if none is, it stays 0.
							initialTabIndex = items.size() - 1;
						}
					}
				}else{
					LogUtil.logTrace("GenericTabsController", "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
				}
			} catch (JSONException e) {
				LogUtil.logDebug("GenericTabsController", "Invalid Json for tab: " + this.tabs.optString(i));
			}
		}

		// The adapter receives the items before updateTabs, so the strip reads the new pages; the
		// current page is set last.
		adapter.setItems(items);
		tabs.updateTabs();

		viewPager.setCurrentItem(initialTabIndex);
	}
}
