package app.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import app.util.SqlCursorLoader;

import lists.ListBuilder;

/**
 * List of search results: a query, once it is given, starts the subclass's loaders over it.
 */
public abstract class SearchListFragment extends BaseListFragment2 {

    /**
     * A query typed into a search field, as posted on the event bus.
     */
    public static class SearchQuery {
        private final String query;

        public SearchQuery(String query) {
            this.query = query;
        }

        public String getQuery() {
            return query;
        }
    }

    /**
     * The screen that holds the search field.
     */
    public interface SearchHost {
        String getCurrentQuery();
    }

    /**
     * The last query given, "" before any.
     */
    protected String lastQuery = "";

    /**
     * Adds the result adapters to the list.
     */
    protected abstract void setupAdapter(ListBuilder listBuilder);

    /**
     * Builds the loader of the given id over the query.
     */
    protected abstract SqlCursorLoader createSearchLoader(int id, String query);

    /**
     * Starts the loaders with the query in the arguments.
     */
    protected abstract void startLoading(Bundle args);

    /**
     * Queries shorter than this are searched as "".
     */
    protected int getMinQueryLength() {
        return 0;
    }

    /**
     * A results section's header: its title and how many results it holds, as "Sessions (3)".
     */
    protected String buildResultsTitle(int count, String title) {
        return title + " (" + count + ")";
    }

    /**
     * The parent screen when it holds the search field, else one that answers the last query.
     */
    protected SearchHost getSearchHost() {
        Fragment parent = getParentFragment();
        if (parent instanceof SearchHost) {
            return (SearchHost) parent;
        }
        return () -> lastQuery;
    }

    /**
     * Searches for the query.
     */
    protected void onQueryChanged(SearchQuery searchQuery) {
        lastQuery = searchQuery.getQuery() != null ? searchQuery.getQuery() : "";
        Bundle args = new Bundle();
        args.putString("query", lastQuery.length() < getMinQueryLength() ? "" : lastQuery);
        startLoading(args);
    }

    @Override
    protected void initList() {
        ListBuilder listBuilder = new ListBuilder();
        setupAdapter(listBuilder);
        setListContent(listBuilder);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createSearchLoader(id, args != null ? args.getString("query", "") : "");
    }
}
