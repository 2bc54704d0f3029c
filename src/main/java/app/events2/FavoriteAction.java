package app.events2;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.DataObject;

import app.interfaces.FavoriteController;

/**
 * The "/favorite" deep link: makes the item that the link names a favorite.
 */
public class FavoriteAction {

    /** Does nothing when the link names no item. */
    public void execute(Nav nav) {
        DataObject item = nav.resolveModel();
        if (item != null) {
            FavoriteController controller = Product.getInstance().createPlayer().create(item);
            controller.changeFavorite(null, null, 1);
        }
    }
}
