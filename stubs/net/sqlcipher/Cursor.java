// Stand-in for SQLCipher's net.sqlcipher.Cursor: the cursor type that the stand-in
// SQLiteDatabase returns, an android.database.Cursor over android.database.sqlite.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
