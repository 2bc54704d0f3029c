/*
 * Owns the one encrypted SQLCipher file "user_data_crypt.db" behind the live models. getInstance
 * builds the singleton, which loads the native libraries and creates a helper. getWritableDatabase
 * first calls ensurePassword, which reuses the password kept in preferences or, if there is none,
 * deletes the old file and stores a fresh random UUID. If opening fails, reset drops the file and
 * the stored password, and a new database is opened on the same instance. tableExists caches its
 * sqlite_master lookup in SettingsStore for each table name.
 */
package app.data2;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.SettingsStore;

import app.util.AndroidUtils;

import app.services.ContextServicesComponent;

import java.io.File;
import java.util.UUID;

import common.PreferenceEditor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public final class DatabaseManager {

    /**
     * Guards password creation only; it is a separate monitor from the ones the synchronized
     * methods use.
     */
    private static final Object lock = new Object();
    /**
     * getWritableDatabase reads this outside the lock; volatile makes the value set under the lock
     * visible there.
     */
    private static volatile String dbPass;
    private UserDatabaseHelper helper;
    private static DatabaseManager instance;
    private final PreferenceEditor mPrefs;

    private DatabaseManager() {
        // The native SQLCipher libraries must be loaded before the helper opens any database.
        SQLiteDatabase.loadLibs(Controller.getApplication());
        mPrefs = Product.getInstance().getComponent(ContextServicesComponent.class).getPreferenceEditor();
    }

    private void closeHelper() {
        if (helper != null) {
            helper.close();
        }
    }

    public static void ensurePassword() {
        synchronized (lock) {
            if (AndroidUtils.hasText(dbPass)) {
                return;
            }
            // getInstance may create the singleton and its helper here, so the constructor must
            // not call ensurePassword.
            PreferenceEditor prefs = getInstance().mPrefs;
            String userPass = prefs.getString("com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW", null);
            // Without a stored password the existing database file cannot be opened, so delete it
            if (TextUtils.isEmpty(userPass)) {
                final File dbFile = Controller.getApplication().getDatabasePath("user_data_crypt.db");
                if (dbFile != null) {
                    dbFile.delete();
                }
            }
            // In either missing case a random UUID becomes the password and is saved, so the next
            // start reopens the file just created.
            if (TextUtils.isEmpty(userPass)) {
                userPass = UUID.randomUUID().toString();
                prefs.putString("com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW", userPass);
            }
            dbPass = userPass;
        }
    }

    public synchronized static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
            instance.initHelper();
        }
        return instance;
    }

    private void initHelper() {
        closeHelper();
        helper = new UserDatabaseHelper("user_data_crypt.db");
    }

    /*
        Is table existing.
        Store the existence or not collectively with the settings.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        // For "SessionLivePolls" the key is "tableExists_SessionLivePolls"; once it is stored,
        // later calls return the cached flag without querying, whatever db is passed.
        String key = "tableExists_" + tableName;
        SettingsStore ss = SettingsStore.getInstance();
        boolean result;
        if (!ss.contains(key)) {
            Cursor c = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[]{tableName});
            if (c != null) {
                // Any matching row means the table exists; a null cursor counts as absent.
                result = c.getCount() > 0;
                c.close();
            } else {
                result = false;
            }
            ss.putBoolean(key, result);
        } else {
            result = ss.getBoolean(key, false);
        }
        return result;
    }

    public void migrate(TableDefinition tbl) {
        if (helper == null) {
            helper = new UserDatabaseHelper("user_data_crypt.db");
        }
        // getWritableDatabase also makes sure a password exists before the table is created or
        // updated.
        helper.createOrUpdateTable(getWritableDatabase(), tbl);
    }

    /**
     * Remove all tables and reset database.
     */
    public void reset() {
        final File dbFile = Controller.getApplication().getDatabasePath("user_data_crypt.db");
        if (dbFile != null) {
            // The password goes with the file, so ensurePassword will generate a new one instead
            // of reusing it for a file that no longer exists.
            mPrefs.remove("com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW");
            dbFile.delete();
        }
        closeHelper();
        // Clearing instance and dbPass makes the next getInstance and ensurePassword start from
        // scratch.
        instance = null;
        dbPass = null;
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        // The password must be set before the helper opens or creates the encrypted file.
        ensurePassword();
        try {
            return helper.getWritableDatabase(dbPass);
        } catch (SQLiteException e) { // on failure, reset the database and open a fresh one
            reset();
            // reset cleared dbPass, the instance and closed the helper. This object stays the
            // instance, and a new password and helper must exist before reopening on it.
            instance = this;
            ensurePassword();
            initHelper();
            return helper.getWritableDatabase(dbPass);
        }
    }
}
