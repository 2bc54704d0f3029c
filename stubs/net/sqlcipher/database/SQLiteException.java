// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException: the SQLite errors that
// android.database.sqlite raises under the stand-in SQLiteDatabase are rethrown as this type.
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }

    static RuntimeException from(android.database.SQLException e) {
        return new SQLiteException(e.getMessage(), e);
    }
}
