package favorite.ui;

/**
 * Told when the items of a list presenter have changed.
 */
public interface ItemsListener {

    void onItemsChanged();
}
