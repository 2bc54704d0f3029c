package app.items;

import android.os.IBinder;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

/**
 * The screen that hosts detail sections, as the sections reach it.
 */
public interface FragmentRefProvider {

    FragmentActivity getActivity();

    WeakReference<Fragment> getFragmentRef();

    IBinder getHostWindowToken();
}
