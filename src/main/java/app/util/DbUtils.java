package app.util;

import android.database.Cursor;

import java.util.EnumSet;

/**
 * Db utilities.
 */
public class DbUtils {
    /**
     * Close the cursor.
     */
    public static void closeCursor(final Cursor cursor) {
        // Null and already closed cursors are skipped, so this can safely be called more than
        // once.
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Create a string by enum types, joined with a comma.
     */
    public static String joinEnumNames(EnumSet<?> enums) {
        StringBuilder builder = new StringBuilder();
        // Constants come out in EnumSet order, which is declaration order, using each one's
        // toString. An empty set gives "".
        for (Object p : enums) {
            if (builder.length() > 0) {
                builder.append(",");
            }

            builder.append(p);
        }

        return builder.toString();
    }
}
