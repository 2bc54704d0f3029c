package tasks;

import androidx.fragment.app.Fragment;

import app.events2.Nav;
import app.social.types.LinkMode;

/**
 * A request, posted on the event bus, that the main screen show a screen: the fragment of a
 * navigation target, or a given fragment, in the pane its link mode names.
 */
public class TaskWrapper {

    private final Nav nav;
    private final Fragment fragment;
    private final LinkMode linkMode;
    private boolean root;
    private boolean interstitial;
    private boolean showTabs = true;

    public TaskWrapper(Nav nav) {
        this.nav = nav;
        this.fragment = null;
        this.linkMode = null;
    }

    public TaskWrapper(Fragment fragment, LinkMode linkMode) {
        this.nav = null;
        this.fragment = fragment;
        this.linkMode = linkMode;
    }

    public Nav getNav() {
        return nav;
    }

    /**
     * The given fragment, or a new one for the navigation target (null when it names none).
     */
    public Fragment createFragment() {
        return fragment != null ? fragment : nav.createFragment();
    }

    public LinkMode getLinkMode() {
        return linkMode;
    }

    /** Makes the screen the root of the back stack, which is cleared first. */
    public void prepareRoot() {
        root = true;
    }

    public boolean isRoot() {
        return root;
    }

    public void markInterstitial() {
        interstitial = true;
    }

    public boolean isInterstitial() {
        return interstitial;
    }

    public void setShowTabs(boolean showTabs) {
        this.showTabs = showTabs;
    }
}
