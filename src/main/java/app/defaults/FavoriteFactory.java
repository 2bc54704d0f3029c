package app.defaults;

import com.selbero.azimov.model.DataObject;

import app.interfaces.FavoriteController;

/**
 * Makes the favorite controller of an item.
 */
public interface FavoriteFactory {
    FavoriteController create(DataObject object);
}
