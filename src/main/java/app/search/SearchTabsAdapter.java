package app.search;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.events2.Nav;
import app.search2.SearchFragmentContract;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
* An adapter for the search tabs
*
*/
public class SearchTabsAdapter extends FragmentPagerAdapter {
	/**
	 * Called at most once per adapter, however often the tabs change afterwards.
	 */
	public interface OnTabsLoadedListener {
		/**
		* Called once, the first time the adapter updates its pages
		*/
		void onTabsLoaded();
	}

	/**
	* The fragment manager object
	*/
	private final FragmentManager fragmentManager;

	/**
	* The tabs to display
	*/
	private List<Nav> tabs = new ArrayList<>();

	
	/**
	* The mapping of position to tab tag
	*/
	private final SparseArray<String> tagsByPosition = new SparseArray<>();
	
	/**
	* The optional on tabs loaded listener
	*/
	private OnTabsLoadedListener listener ;

	/**
	* Whether or not tabs have been loaded yet
	*/
	private boolean tabsLoaded = false;

	/**
	* Create the adapter for the given fragment manager
	*/
	public SearchTabsAdapter(FragmentManager fm) {
		super(fm, 1);

		// set the fragment manager
		this.fragmentManager = fm;
	}

	/**
	* Get the tab at the given position
	*/
	public Nav getTab(int position) {
		// Positions outside the list, including negative ones, return null instead of throwing.
		return position < 0 || position >= tabs.size()? null : tabs.get(position);
	}

	/**
	* Set an event listene for when tabs are loaded/rendered
	*/
	public void setOnTabsLoadedListener(OnTabsLoadedListener listener) {
		this.listener = listener;
	}

	/**
	* Set the tabs to display; null clears the current tabs
	*/
	public void setTabs(List<Nav> tabs) {
		if (tabs != null) {
			// The caller's list is kept as is, not copied, so a later call with null clears that
			// same list object.
			this.tabs = tabs;
		} else {
			this.tabs.clear();
		}

		// notify
		notifyDataSetChanged();
	}

	/**
	 * The flag is set even when no listener is attached, so a listener set after the first call is
	 * never notified.
	 */
	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);

		// check if no tabs have been loaded yet
		if (!tabsLoaded) {
			// indicate that the tabs have been loaded
			tabsLoaded = true;

			// check if there is a listener -- if there is, notify the listener for the first time
			if (listener != null) {
				listener.onTabsLoaded();
			}
		}
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// get the nav instance
		final Nav nav = getTab(position);
		return nav != null? nav.getTitle() : "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Fragment f = (Fragment) super.instantiateItem(container, position);
		if (f != null) {
			// Remembers the tag each page fragment was given, so getSearchFragment can find it
			// later; a null fragment leaves any earlier tag for that position in place.
			tagsByPosition.put(position, f.getTag());
		}
		return f;
	}

	@Override
	public Fragment getItem(int position) {
		final Nav nav = getTab(position);
		Fragment f = nav != null ? nav.createFragment() : null;
		// A missing tab, or a fragment that does not implement SearchFragmentContract, gives this
		// position no page fragment.
		if (!(f instanceof SearchFragmentContract)) {
			return null;
		}
		return f;
	}

	/**
	* Get the search fragment for the given tab position
	*/
	public SearchFragmentContract getSearchFragment(int position) {
		// find the tag for the tab position
		final String tag = tagsByPosition.get(position);
		// Empty until the page at this position has been instantiated.
		if (AndroidUtils.hasText(tag)) {
			// get the tab with the given tag
			Fragment f = fragmentManager.findFragmentByTag(tag);
			if (f instanceof SearchFragmentContract) {
				SearchFragmentContract searchFragment = (SearchFragmentContract) f;
				// Every successful lookup also puts the fragment into its refreshing state,
				// including lookups made only for back handling.
				searchFragment.setRefreshing(true);
				return searchFragment;
			}
		}

		// return null otherwise
		return null;
	}
}
