package app.items;

/**
 * A details section that is the only one of its tab and keeps the space for the screen's header
 * above its own content.
 */
public interface IndexedItem {

    void setTopOffset(int topOffset);
}
