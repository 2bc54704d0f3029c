package app.navigation;

import androidx.fragment.app.FragmentActivity;

import app.social.types.LinkMode;

/**
 * A screen that links and actions navigate from: its activity and the way it opens links.
 */
public interface NavigationHost {

    FragmentActivity getActivity();

    LinkMode getLinkMode();
}
