package app.defaults;

import java.util.List;

import app.items.ListItem;

/**
 * Gives the tiles of the user's profile screen.
 */
public interface AccountHelper {
    List<ListItem> getProfileItems();
}
