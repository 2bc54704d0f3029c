package roles;

import io.reactivex.Observable;

import items.ListItem;

import net.sqlcipher.database.SQLiteDatabase;

import usermodel.SqliteUserStorage;

/**
 * Reads the signed-in user's roles from the user database, one list row (the role's name) each.
 */
public class RolesRequest {

    private final SqliteUserStorage storage;

    public RolesRequest(SQLiteDatabase database) {
        this.storage = new SqliteUserStorage(database);
    }

    public Observable<ListItem> fetch() {
        return storage.getRoles().map(role -> (ListItem) role::getName);
    }
}
