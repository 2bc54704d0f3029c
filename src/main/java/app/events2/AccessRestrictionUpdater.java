/*
 * Rebuilds the Allowed table, which maps each event serial to an allowed value chosen by an
 * AccessRestrictionChecker. updateAccessRestrictions returns early when the has-run preference is
 * set and force is false, when the database is busy, or when there is no event table. Otherwise it
 * drops and recreates Allowed. rebuildAllowed then runs loadEvents, applyAccessRules and
 * insertAllowedRows in that order, passing data through the shared restrictions list. The
 * preference is set only when that rebuild reports success.
 */
package app.events2;

import android.database.Cursor;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.SharedPrefsStore;

import app.interfaces.AccessRestrictionChecker;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import app.social.types.VisibilityState;

import app.util.LogUtil;
import app.util.SqliteDb;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class AccessRestrictionUpdater {
        private List<AccessRestriction> restrictions;


        public AccessRestrictionUpdater() {
            // The table is only created when missing; its existing rows stay until
            // updateAccessRestrictions drops them.
            if(hasDatabase()) {
                createAllowedTable();
            }
        }

        private boolean hasDatabase() {
            return getDatabase() != null;
        }

        private void createAllowedTable() {
            if (!SqliteDb.tableExists(getDatabase(), "Allowed")) {
                SqliteDb db = getDatabase();

                try {
                    db.beginTransaction();
                    // id is the primary key, so a serial repeated within one batch makes the
                    // insert fail and the whole batch roll back.
                    db.execSql("CREATE TABLE Allowed( " + "id TEXT PRIMARY KEY, " + "allowed INTEGER, " + "type TEXT " + " )");
                    db.execSql("CREATE INDEX IF NOT EXISTS \"Allowed_type\" ON Allowed (type);");
                    db.execSql("CREATE INDEX IF NOT EXISTS \"Allowed_allowed\" ON Allowed (allowed);");

                    db.markTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

            }
        }

        private void loadEvents() {
            String sql = "SELECT serial, access_effect, access_restriction FROM event";
            Cursor cursor = getDatabase().rawQuery(sql);
            // Each call replaces the list, so nothing from an earlier run is carried into the
            // checks.
            restrictions = new ArrayList<>();

            while(cursor.moveToNext()) {
                long serial = cursor.getLong(0);
                String effect = cursor.getString(1);
                String restriction = cursor.getString(2);

                restrictions.add(new AccessRestriction(serial, restriction, effect));
            }

            cursor.close();
        }

        private boolean isDatabaseBusy() {
            SqliteDb db = getDatabase();
            // Busy covers every case without a usable handle: no wrapper, no underlying SQLCipher
            // database, a closed one, or one locked by other threads.
            if(db == null) {
                return true;
            } else {
                SQLiteDatabase database = db.getDatabase();

                if (database != null && database.isOpen() && !database.isDbLockedByOtherThreads()) {
                    return false;
                } else {
                    return true;
                }
            }

        }

        private void dropAllowedTable() {
            getDatabase().execSql("DROP TABLE IF EXISTS Allowed");
        }

        private boolean hasEventTable() {
            return SqliteDb.tableExists(getDatabase(), "event");
        }

        private static AccessRestriction applyRestriction(AccessRestrictionChecker checker, AccessRestriction restriction) throws Exception {
            // Returns the same object it mutated, which lets it serve directly as the map step in
            // applyAccessRules.
            VisibilityState status = checker.check(restriction);
            restriction.setStatus(status);
            return restriction;
        }

        /**
         * On SQLException the transaction is never marked successful, so rows inserted in this
         * batch roll back and false is returned, so the caller leaves the has-run pref unset.
         */
        private boolean insertAllowedRows() {
            SqliteDb db = getDatabase();

            // One compiled statement is reused for every row by rebinding its three parameters,
            // and it is closed in the finally block after the transaction ends.
            SQLiteStatement statement = db.compileStatement("INSERT INTO Allowed(id,allowed,type) VALUES (?,?,?)");


            try {
                db.beginTransaction();

                for (AccessRestriction r : restrictions) {
                    statement.bindLong(1, r.getSerial());
                    statement.bindLong(2, r.getAllowed());
                    statement.bindString(3, r.getTableName());
                    statement.executeInsert();
                }

                db.markTransactionSuccessful();
                return true;
            } catch (SQLException e) {
                LogUtil.logTraceOrError("AccessRestrictionUpdater", "Error inserting into the allowed table", e);
                return false;
            } finally {
                db.endTransaction();
                statement.close();
            }
        }

        private void applyAccessRules() {
            // A fresh checker is created on each run, and in the parallel branch every worker
            // thread shares it.
            final AccessRestrictionChecker checker = Product.getInstance().createLoaderHelper();

            // blockingGet makes this method wait until all rows are checked; the new list's order
            // can differ from the input's, but each entry still carries its own serial.
            if(restrictions.size() > 2500) {
                // large sets are checked in parallel on background threads
                restrictions = Flowable.fromIterable(new LinkedList<>(restrictions))
                        .parallel()
                        .runOn(Schedulers.computation())
                        .map((i) -> applyRestriction(checker, i))
                        .sequential()
                        .toList()
                        .blockingGet();
            } else {
                for(AccessRestriction r : restrictions) {
                    VisibilityState status = checker.check(r);
                    r.setStatus(status);
                }
            }
        }

        /**
         * False only when the rows could not be inserted.
         */
        private boolean rebuildAllowed() {
            if(hasDatabase()) {
                loadEvents();

                // An empty event table skips checking and inserting yet still returns true, so the
                // has-run preference is set.
                if(restrictions.size() > 0) {
                    applyAccessRules();
                    return insertAllowedRows();
                }
            }
            return true;
        }

        public SqliteDb getDatabase() {
            return DatabaseHelper.getDatabase();
        }

        public void updateAccessRestrictions(boolean force) {
            String prefsKey = "pref_has_run_restrictions_full";
            // force bypasses only the has-run check; the busy and table checks below still apply.
            if(!force && SharedPrefsStore.getDefault().getBoolean(prefsKey, false)) {
                return;
            }

            if(isDatabaseBusy()) {
                return;
            }

            if(!hasDatabase() || !hasEventTable()) {
                return;
            }

            LogUtil.logDebug("AccessRestrictionUpdater", "Setting up the allowed table");

            SqliteDb db = getDatabase();

            try {
                // Drop and recreate share one transaction, so if it fails the old Allowed rows
                // remain; the rebuild runs afterwards in its own transaction, so a failed insert
                // leaves the new table empty.
                db.beginTransaction();

                dropAllowedTable();
                createAllowedTable();

                db.markTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            if (rebuildAllowed()) {
                SharedPrefsStore.getDefault().putBoolean(prefsKey, true);
            }

        }
    }
