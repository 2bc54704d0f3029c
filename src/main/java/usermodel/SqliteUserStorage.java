/*
 * Reads and replaces the user's roles in one table of an SQLite database, and serves as both the
 * storage and its query side. Reads run only when the returned Observable is subscribed. A save
 * deletes the rows and inserts the new list inside one transaction.
 */
package usermodel;

import android.content.ContentValues;
import android.database.Cursor;

import com.pritelor.core.user.RoleTable;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps the user's roles in the user database's role table.
 */
public class SqliteUserStorage implements UserStorage, UserStorage.Queries {
    private final SQLiteDatabase database;

    public SqliteUserStorage(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public Queries getQueries() {
        // The storage answers its own queries, so both views work on the one database.
        return this;
    }

    @Override
    public Observable<List<ListItem>> getItemList() {
        // fromCallable defers the query until subscription, and each subscriber runs it again.
        return Observable.fromCallable(() -> {
            List<ListItem> items = new ArrayList<>();
            // Rows come sorted by name; column 0 is the name and column 1 the value.
            Cursor cursor = database.query(RoleTable.NAME, new String[]{"name", "value"}, null, null, null, null, "name");
            try {
                while (cursor.moveToNext()) {
                    items.add(new ListItem(cursor.getString(0), cursor.getString(1)));
                }
            } finally {
                cursor.close();
            }
            return items;
        });
    }

    /** The stored roles, one by one. */
    public Observable<ListItem> getRoles() {
        return getItemList().flatMapIterable(items -> items);
    }

    @Override
    public Completable saveItems(long actor, List<ListItem> items) {
        return Completable.fromAction(() -> {
            // The delete has no user filter, so rows of any user are replaced. An exception before
            // setTransactionSuccessful makes endTransaction roll back and keep the old rows. An
            // empty list leaves the table empty.
            database.beginTransaction();
            try {
                database.delete(RoleTable.NAME, null, null);
                for (ListItem item : items) {
                    ContentValues cv = new ContentValues();
                    cv.put("user_id", actor);
                    cv.put("name", item.getName());
                    cv.put("value", item.getValue());
                    database.insert(RoleTable.NAME, null, cv);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        });
    }
}
