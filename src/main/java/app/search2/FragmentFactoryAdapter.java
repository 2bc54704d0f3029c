/*
 * Turns a Nav into a search Fragment. It asks the messaging object from the shared Product
 * instance for a search page, then stores the Nav in that fragment's arguments bundle. The result
 * is null if the returned object is null or is not a Fragment, since instanceof is false for null.
 */
package app.search2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pritelor.core.model.Product;

import app.util.NavigationBundle;

import app.events2.Nav;

public class FragmentFactoryAdapter implements Nav.FragmentFactory {

    @Override
    public Fragment create(Nav frag) {

        SearchFragmentContract contract = Product
                .getInstance()
                .createMessaging()
                .createSearchFragment(frag);
        if (contract instanceof Fragment) {
            Bundle bn = new Bundle();
            NavigationBundle.putNavigation(frag, bn);
            ((Fragment) contract).setArguments(bn);
            return (Fragment) contract;
        }

        return null;
    }
}
