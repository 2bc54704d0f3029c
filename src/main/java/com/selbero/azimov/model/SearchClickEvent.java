package com.selbero.azimov.model;

/**
 * Posted on the event bus when the search is opened or closed: whether the filter menu drops its
 * filter and whether the options menu is rebuilt.
 */
public class SearchClickEvent {
    private final boolean clearSearch;
    private final boolean refreshMenu;

    public SearchClickEvent(boolean clearSearch, boolean refreshMenu) {
        this.clearSearch = clearSearch;
        this.refreshMenu = refreshMenu;
    }

    public boolean getClearSearch() {
        return clearSearch;
    }

    public boolean getRefreshMenu() {
        return refreshMenu;
    }
}
