/*
 * Static access to the current offline data source from the product's AppModule component. It
 * gives a SqliteDb wrapper over the raw SQLCipher handle and the schema version reported by the
 * data source session.
 */
package com.selbero.azimov.model;

import app.dbsetup.AppModule;
import app.scheduledb.DatabaseStats;
import app.util.LogUtil;
import app.util.SqliteDb;

import com.pritelor.core.model.Product;

import database.source.DataSource;

import net.sqlcipher.database.SQLiteDatabase;

@Deprecated
public class DatabaseHelper {
    /**
     * Returns null when there is no current data source or when its handle is not a SQLCipher
     * database, so callers must check for null.
     */
    public static SqliteDb getDatabase() {
        DataSource offline = Product.getInstance().getComponent(AppModule.class).createOfflineStore().currentDataSource();
        if (offline != null) {
            Object handle = offline.getDatabase();
            if (handle instanceof SQLiteDatabase) {
                return new SqliteDb((SQLiteDatabase) handle);
            }
        }

        return null;
    }

    /**
     * Stays at -1 when there is no data source, when the session does not report statistics, or
     * when an exception is logged.
     */
    public static int getDatabaseVersion() {
        int version = -1;

        try {
            DataSource dataSource = Product.getInstance().getComponent(AppModule.class).createOfflineStore().currentDataSource();
            if (dataSource != null) {
                DataSource.Session session = dataSource.getSession();
                if (session instanceof DatabaseStats) {
                    version = (int) ((DatabaseStats) session).getVersion();
                }
            }
        } catch (Exception e) {
            LogUtil.logWarningOrError("Database", "Database error", e);
        }

        return version;
    }

    /**
     * True only when the version is exactly 0. An unavailable database gives -1 and so counts as
     * not empty.
     */
    public static boolean isDatabaseEmpty() {
        boolean isEmpty = false;

        try {
            isEmpty = getDatabaseVersion() == 0;
        } catch (Exception e) {
        }

        return isEmpty;
    }
}
