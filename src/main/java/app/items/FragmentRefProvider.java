package app.items;

import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.events2.Nav;
import app.navigation.LazyItem;

/**
 * The screen that hosts detail sections, as the sections reach it.
 */
public interface FragmentRefProvider {

    FragmentActivity getActivity();

    WeakReference<Fragment> getFragmentRef();

    IBinder getHostWindowToken();

    /**
     * Has the section follow the host's lifecycle.
     */
    void addListener(app.navigation.LazyItem listener);

    /**
     * The navigation that opened the fragment, or null.
     */
    Nav getNavigation();
}
