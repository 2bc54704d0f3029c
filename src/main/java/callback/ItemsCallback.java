package callback;

/**
 * Told the items that a list shows: all of them when they are set, and each batch that is added.
 */
public interface ItemsCallback<T> {

    void onItemsSet(T items);

    void onItemsAdded(T items);
}
