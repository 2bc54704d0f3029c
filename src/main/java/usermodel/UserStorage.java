package usermodel;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * Where the signed-in user's roles (items) are kept between starts.
 */
public interface UserStorage {

    Queries getQueries();

    /** Replaces the stored items of the user. */
    Completable saveItems(long actor, List<ListItem> items);

    interface Queries {
        /** The stored items, once. */
        Observable<List<ListItem>> getItemList();
    }
}
