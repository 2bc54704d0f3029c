/*
 * Container that holds a search bar fragment and, below it, either a pager of top-filter names or
 * a single search results fragment. The search bar is reused from the child fragment manager after
 * recreation, and is otherwise created with the search placeholder and this fragment's arguments.
 * Children are added in one transaction only while the search bar is not yet attached, so a
 * restored container keeps the children it already has. With top filters, each name tab gets a
 * search results fragment keyed by its position.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.model.TopFilter;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * Container fragment that hosts a search bar and either a tabbed list of top filters or the
 * search results.
 */
public class TabbedContainerFragment extends BaseFragment
{
    /***********************************************************************************************
     *
     * Instance variables
     *
     **********************************************************************************************/

    private SearchBarFragment contentFragment;

    /***********************************************************************************************
     *
     * Lifecycle methods
     *
     **********************************************************************************************/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // After recreation the child manager already holds the restored search bar, so it is
        // reused instead of creating a second one.
        Fragment restored = getChildFragmentManager().findFragmentById(ResourceIds.searchBarContainer);
        if(restored instanceof SearchBarFragment)
        {
            contentFragment = (SearchBarFragment) restored;
        }
        else
        {
            contentFragment = SearchBarFragment.newInstance(SemanticsStrings.searchPlaceholder());
            // The container's own arguments are handed to the new search bar unchanged.
            contentFragment.setArguments(getArguments());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Don't add any menu item to the parent container menu.
    }

    @Nullable
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.tabbedContainer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Explicitly: only create search if not already added.
        if(!contentFragment.isAdded())
        {
            // The search bar and the results area are added in the same transaction and committed
            // together.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(ResourceIds.searchBarContainer, contentFragment);

            if(AppConfig.isSearchTopfiltersEnabled())
            {
                // Create names list fragment
                Fragment namesFragment = new NamesListFragment();
                Bundle namesArgs = new Bundle();
                // Names come from getSortedTopFilterNames called with true, stored under the key
                // the names pager adapter reads.
                namesArgs.putStringArray("KEY_ARRAY_NAMES",
                    TopFilter.getSortedTopFilterNames(true));
                namesFragment.setArguments(namesArgs);
                transaction.add(ResourceIds.resultsContainer, namesFragment);
            }
            else
            {
                transaction.add(ResourceIds.resultsContainer, new SearchResultsFragment());

            }
            transaction.commit();
        }
    }

    /**
     * Pager fragment to show Names tabs. For each name it creates a search results fragment.
     */
    public static class NamesListFragment extends PagerTabsFragment
    {
        @Override
        protected androidx.viewpager.widget.PagerAdapter createAdapter()
        {
            // The adapter uses the child fragment manager and reads the names from this fragment's
            // arguments.
            return new NamesPagerAdapter(getChildFragmentManager(), getArguments());
        }

        static class NamesPagerAdapter extends FragmentStatePagerAdapter
        {
            private final String[] names;

            NamesPagerAdapter(FragmentManager fm, Bundle args)
            {
                // Behaviour value 1 is resume-only-current-fragment, so only the visible name tab
                // is resumed.
                super(fm, 1);
                // The names array must be present, since getCount and getPageTitle index straight
                // into it.
                names = args.getStringArray("KEY_ARRAY_NAMES");
            }

            @Override
            public int getCount()
            {
                return names.length;
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                return names[position];
            }

            @Override
            public Fragment getItem(int position)
            {
                // The first tab passes -1. Every other tab passes its position as a long, so the
                // third tab passes 2.
                return SearchResultsFragment.newInstance((position == 0) ? -1L : position);
            }
        }
    }

}
