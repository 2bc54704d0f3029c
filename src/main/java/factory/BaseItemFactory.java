package factory;

import com.selbero.azimov.model.DataObject;

import app.defaults.FavoriteFactory;
import app.events2.BaseFavoriteItem;
import app.interfaces.FavoriteController;

/**
 * The base favorite factory: every item gets the plain favorite; subclasses pick other kinds for some items.
 */
public class BaseItemFactory implements FavoriteFactory {

    @Override
    public FavoriteController create(DataObject object) {
        return createDefault(object);
    }

    protected FavoriteController createDefault(DataObject object) {
        return new BaseFavoriteItem(object);
    }
}
