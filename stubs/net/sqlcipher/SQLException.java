// Stand-in for SQLCipher's net.sqlcipher.SQLException (its native library cannot load on a JVM):
// the error of a failed SQL statement.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
