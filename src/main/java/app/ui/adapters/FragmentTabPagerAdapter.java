/*
 * Pages fragments for a list of Nav items, creating each page's fragment from its item and using
 * the item's title as the page title. setPrimaryItem and destroyItem keep a reference to the
 * fragment most recently made primary, so callers can reach the visible page through
 * getCurrentFragment. setItems replaces the list and notifies the pager.
 */
package app.ui.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.events2.Nav;

public class FragmentTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds the caller's list itself, not a copy, once setItems has been given a non-null list.
     */
    private List<Nav> items = new ArrayList<>();
    /**
     * Null until the first setPrimaryItem call, and reset to null when that same fragment is
     * destroyed.
     */
    private Fragment fragment = null;

    public void setItems(List<Nav> items) {
        if (items != null) {
            this.items = items;
        }
        else {
            // Clearing empties whatever list is held at that moment, so after an earlier
            // setItems(list) this also empties the caller's list.
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    public FragmentTabPagerAdapter(FragmentManager fm) {
        // The second argument is the behavior flag passed through to FragmentPagerAdapter.
        super(fm, 1);
    }

    @Override
    public Fragment getItem(int position) {
        Nav item = items.get(position);
        // A null entry in the list produces a null fragment.
        return item != null ? item.createFragment() : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Nav item = items.get(position);
        // A null entry gets an empty title so that tab strips still have a string to draw.
        return item != null ? item.getTitle() : "";
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Fragment current = (Fragment) object;
        // getCurrentFragment returns the fragment from the latest setPrimaryItem call, or null before
        // any call or once that fragment is destroyed.
        if (current == fragment) {
            fragment = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Called each time the pager settles on a page, so this always tracks the page most
        // recently made primary.
        fragment = (Fragment) object;
    }

    public Fragment getCurrentFragment() {
        return fragment;
    }
}
