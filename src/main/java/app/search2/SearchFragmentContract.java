/*
 * A navigation host that a search page also is, with setters for refresh state and the query.
 */
package app.search2;

import app.navigation.NavigationHost;

public interface SearchFragmentContract extends NavigationHost {

    public void setRefreshing(boolean refreshing);

    public void setQuery(String query);
}
