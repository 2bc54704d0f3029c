package app.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.config.AppConfig;
import app.events2.Nav;
import app.fragments.TabbedContainerFragment;
import app.util.NavigationBundle;

/**
 * Stores the navigation in the arguments bundle, so the created fragment can read it back
 * whichever of the two types is chosen.
 */
public class SearchTabFragmentFactory implements Nav.FragmentFactory {
	@Override
	public Fragment create(Nav forNav) {
		// pick the fragment type from the config
		final Fragment f = AppConfig.isSearchLegacyEnabled() ? new TabbedContainerFragment() : new SearchFragment();

		// set the arguments bundle
		final Bundle args = new Bundle();
		NavigationBundle.putNavigation(forNav, args);
		f.setArguments(args);

		// return the fragment
		return f;
	}
}
