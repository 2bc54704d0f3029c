package favorite.ui;

/**
 * Told each time a loader has built a new list of its items.
 */
public interface DataListener {

    void onDataLoaded();
}
