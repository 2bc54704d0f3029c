/*
 * Base fragment that passes its own lifecycle callbacks on to LazyItem listeners held by weak
 * reference and offers them back presses in registration order. It reads a Nav from the
 * "navigation" argument on first use and caches it. Once a subclass calls enableEventBus, the
 * fragment is registered with the EventBus between onStart and onStop. It hides the host's action
 * bar while resumed when shouldShowActionBar returns false. Subclasses override the boolean hooks
 * to change these defaults.
 */
package app.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;

import app.social.types.LinkMode;
import app.util.FragmentViewHelper;
import app.events2.Nav;

import app.navigation.LazyItem;
import app.navigation.NavigationHost;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bus.EventBus;

public abstract class BaseFragment extends Fragment implements NavigationHost {
    /**
     * Weak references let listeners be collected without being removed explicitly; cleared entries
     * are pruned in dispatchLifecycle. The copy-on-write list keeps an iteration in progress
     * unaffected by additions made during a dispatch.
     */
    private List<WeakReference<LazyItem>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Cached on the first successful read in getNavigation.
     */
    private Nav navigation = null;
    private boolean eventBusEnabled;

    /**
     * The listener's onCreate runs at once with the given bundle, so a listener added after the
     * fragment was created still gets a create call.
     */
    public void addListenerWithBundle(LazyItem listener, Bundle bundle) {
        listeners.add(new WeakReference<>(listener));
        listener.onCreate(bundle);
    }

    protected ActionBar getActionBarCompat() {
        FragmentActivity context = getActivity();
        if (context == null) {
            return null;
        }

        // The host must be an AppCompatActivity; null is returned while no activity is attached.
        return ((AppCompatActivity) context).getSupportActionBar();
    }

    protected final boolean isSlave() {
        Bundle args = getArguments();
        if (args != null) {
            String side = args.getString("side");
            // True only for a "side" argument exactly equal to "slave"; missing arguments or a
            // missing side give false.
            return !TextUtils.isEmpty(side) && side.equals("slave");
        }

        return false;
    }

    /**
     * Calls the matching callback on each live listener in registration order and removes cleared
     * references after the loop. For example, with three entries whose second was collected, the
     * first and third get the event and the list shrinks to two.
     */
    protected void dispatchLifecycle(Bundle bundle, LazyItem.LifecycleEvent event) {
        Iterator<WeakReference<LazyItem>> iterator = listeners.iterator();
        ArrayList<WeakReference<LazyItem>> removal = new ArrayList<>();
        while (iterator.hasNext()) {
            WeakReference<LazyItem> ref = iterator.next();
            LazyItem listener = ref.get();
            if (listener != null) {
                switch (event) {
                    case create:
                        listener.onCreate(bundle);
                        break;
                    case restore:
                        listener.onRestoreInstanceState(bundle);
                        break;
                    case start:
                        listener.onStart();
                        break;
                    case resume:
                        listener.onResume();
                        break;
                    case save:
                        listener.onSaveInstanceState(bundle);
                        break;
                    case pause:
                        listener.onPause();
                        break;
                    case stop:
                        listener.onStop();
                        break;
                    case destroy:
                        listener.onDestroy();
                        break;
                }
            } else {
                removal.add(ref);
            }
        }
        listeners.removeAll(removal);
    }

    /**
     * Must be called before onStart to take effect at that start; nothing in this class resets it.
     */
    protected void enableEventBus() {
        this.eventBusEnabled = true;
    }

    public void addListener(LazyItem listener) {
        addListenerWithBundle(listener, null);
    }

    /**
     * The first live listener returning true stops the loop, and true is returned. With no live
     * listener, or none handling the press, the result is false.
     */
    @Override
    public boolean handleBackPressed() {
        boolean handled = false;
        for (WeakReference<LazyItem> ref : listeners) {
            LazyItem listener = ref.get();
            if (listener != null) {
                handled = listener.onBackPressed();
                if (handled) {
                    break;
                }
            }
        }

        return handled;
    }

    @Nullable
    @Override
    public Nav getNavigation() {
        // A null result is not cached, so a later call reads the arguments again.
        if (navigation == null) {
            // Check the bundle form the fragment arguments
            Bundle bundle = getArguments();
            if (bundle != null) {
                Uri uri = bundle.getParcelable("navigation");
                if (uri != null) {
                    navigation = new Nav(uri);
                }
            }
        }

        return navigation;
    }

    @Override
    public CharSequence getTitle() {
        // Set the title from the navigation
        Nav nav = getNavigation();
        return (nav != null) ? nav.getTitle() : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(shouldStyleFragment()) {
            FragmentViewHelper.styleFragment(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets options menu callbacks reach this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        // Listeners get destroy before the list is cleared, so none is notified again afterwards.
        dispatchLifecycle(null, LazyItem.LifecycleEvent.destroy);
        listeners.clear();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        dispatchLifecycle(null, LazyItem.LifecycleEvent.pause);
        ActionBar actionBar = getActionBarCompat();
        // Shows the bar again on pause when the same check hid it on resume.
        if (actionBar != null && !shouldShowActionBar()) {
            actionBar.show();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = getActionBarCompat();
        if (actionBar != null && !shouldShowActionBar()) {
            actionBar.hide();
        }
        // Listeners resume after the fragment itself and pause before it, matching the start and
        // stop order.
        dispatchLifecycle(null, LazyItem.LifecycleEvent.resume);
    }

    /**
     * Subclasses return false to hide the host's action bar while they are resumed; it shows again
     * when they pause.
     */
    protected boolean shouldShowActionBar() {
        return true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        dispatchLifecycle(outState, LazyItem.LifecycleEvent.save);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        if( eventBusEnabled) {
            // Registered before super.onStart and unregistered first in onStop, so events arrive
            // only between those calls.
            EventBus.register(this);
        }
        super.onStart();
        dispatchLifecycle(null, LazyItem.LifecycleEvent.start);
    }

    @Override
    public void onStop() {
        if( eventBusEnabled) {
            EventBus.unregister(this);
        }

        dispatchLifecycle(null, LazyItem.LifecycleEvent.stop);
        super.onStop();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        dispatchLifecycle(savedInstanceState, LazyItem.LifecycleEvent.restore);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public Context getAppContext() {
        // The Controller singleton serves as the application-wide context.
        return Controller.getInstance();
    }

    @Override
    public LinkMode getLinkMode() {
        // The mode is always independent; setLinkMode ignores its argument.
        return LinkMode.INDEPENDENT;
    }

    @Override
    public void setLinkMode(LinkMode mode) {

    }

    /**
     * The fragment's context while it is attached, else the application's.
     */
    public Context getSafeContext() {
        Context context = getContext();
        return context != null ? context : getAppContext();
    }

    /**
     * True when this screen's header may collapse as its content scrolls.
     */
    protected boolean isCollapsible() {
        return true;
    }

    /**
     * True when this screen offers to share what it shows.
     */
    protected boolean isShareEnabled() {
        return true;
    }

    protected boolean shouldStyleFragment() {
        return true;
    }
}
