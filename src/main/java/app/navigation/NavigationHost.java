package app.navigation;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.events2.Nav;
import app.social.types.LinkMode;

/**
 * A screen that links and actions navigate from: its activity and the way it opens links.
 */
public interface NavigationHost {

    FragmentActivity getActivity();

    LinkMode getLinkMode();

    void setLinkMode(LinkMode mode);

    Nav getNavigation();

    CharSequence getTitle();

    Context getAppContext();

    boolean handleBackPressed();
}
