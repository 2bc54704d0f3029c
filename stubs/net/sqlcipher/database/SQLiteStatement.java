// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement: a compiled statement of the
// stand-in SQLiteDatabase, run by android.database.sqlite.
package net.sqlcipher.database;

/**
 * Only binding, insert, long queries and close are passed on; SQLCipher's statement offers more
 * calls.
 */
public class SQLiteStatement implements java.io.Closeable {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public long executeInsert() {
        try {
            return statement.executeInsert();
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    public long simpleQueryForLong() {
        try {
            return statement.simpleQueryForLong();
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    @Override
    public void close() {
        statement.close();
    }
}
