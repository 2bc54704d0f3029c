/*
 * Coordinates app startup and refresh, along with cache and storage paths and the flags kept in
 * GlobalPrefs. A refresh moves across threads in a fixed order. initAsync runs initialize on the
 * disk pool, and scheduleInit then posts resetAndInit to the main thread, where caches are cleared
 * and ClearAction is posted. The disk pool then runs performStartupTasks, which reloads the theme
 * and screens, notifies the refresh listeners and finally posts ResetAction. The listener set and
 * the memoized files path are shared static state.
 */
package com.selbero.azimov.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import actions.ClearAction;
import actions.ResetAction;
import bus.EventBus;
import app.config.AppConfig;
import app.core.ThreadPools;
import app.data2.EventFavorites;
import app.events2.AccessRestrictionUpdater;
import app.events2.ScreenHelper;
import app.util.ImageUtil;
import app.permissions.PermissionRequester;
import app.res.Settings;
import app.res.StringRes;
import com.selbero.azimov.services.FeedbackSyncManager;
import app.util.AgendaUtil;
import app.util.AndroidUtils;
import app.util.ArrayUtils;
import app.util.DateUtil;
import app.util.FileCache;
import app.util.LogUtil;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class ModelSetup {
    /**
     * Wrapped for synchronized access; iteration has to hold the set's own lock, which
     * notifyRefreshListeners does.
     */
    private static final Set<RefreshListener> refreshListeners = Collections.synchronizedSet(Collections.newSetFromMap(new HashMap<>()));
    private static String filesDirPath;

    public static void copyAssetsCache(Context c) {
        AssetManager assets = c.getAssets();
        GlobalPrefs prefs = GlobalPrefs.getInstance();
        // The asset cache is copied at most once per flag. The flag is written even after an
        // IOException, so a failed copy is not retried until checkLocaleChanged removes the flag.
        if (!prefs.getBoolean("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED", false)) {
            try {
                String[] files = assets.list("cache");
                FileCache fileCache = FileCache.getInstance();
                int count = files.length;

                for (int i = 0; i < count; ++i) {
                    String file = files[i];
                    InputStream in = assets.open("cache/" + file);
                    fileCache.writeStream(file, in);
                }
            } catch (IOException e) {
                LogUtil.logWarningOrError("Model", "copyAssetsCacheToDevice() Failed to copy assets cache", e);
            }

            GlobalPrefs.getInstance().putBoolean("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED", true);
        }
    }

    /**
     * Returns a directory path that ends in the separator. A failed mkdirs is only logged, and the
     * path is still returned.
     */
    public static String getCachePath(Context c) {
        String cachePath;
        if (isExternalStorageUsable() && c.getExternalCacheDir() != null) {
            cachePath = c.getExternalCacheDir().toString() + File.separator;
        } else {
            cachePath = c.getCacheDir().toString() + File.separator;
        }

        File f = new File(cachePath);
        if (!f.exists() && !f.mkdirs()) {
            LogUtil.logWarning("Model", "Could not create folder");
            LogUtil.logDebug("Model", "\t" + f);
        }

        return cachePath;
    }

    /**
     * Memoized on the first call, so later calls ignore their context. If the external directory
     * is unavailable or empty, the internal files directory is used instead.
     */
    public static String getFilesPath(Context c) {
        if (filesDirPath == null) {
            if (isExternalStorageUsable()) {
                File dir = c.getExternalFilesDir(null);
                if (dir != null) {
                    filesDirPath = dir.toString();
                }
            }

            if (TextUtils.isEmpty(filesDirPath)) {
                filesDirPath = c.getFilesDir().toString();
            }
        }

        return filesDirPath;
    }

    @Deprecated
    public static String getEventTitle(Context c) {
        Product product = Product.getInstance();
        return product != null ? product.getComponent(AppInfoProvider.class).createAppInfo().getTitle() : c.getString(StringRes.default_event_title);
    }

    @Deprecated
    public static String getEventTitleOrEmpty() {
        Product product = Product.getInstance();
        String eventTitle = product != null ? product.getComponent(AppInfoProvider.class).createAppInfo().getShortTitle() : null;
        if (TextUtils.isEmpty(eventTitle)) {
            eventTitle = "";
        }

        return eventTitle;
    }

    public static void checkLocaleChanged() {
        String locale = Locale.getDefault().getLanguage();
        // Defaults to the current locale, so a first run with nothing stored does not count as a
        // change.
        String lastLocale = GlobalPrefs.getInstance().getString("com.selbero.azimov.model.Model.PREF_LOCALE", locale);
        if (!locale.equals(lastLocale)) {
            // Removing the copied flag makes copyAssetsCache run again. The settings store and
            // every open SharedPrefsStore are wiped as well.
            GlobalPrefs.getInstance().remove("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");
            SettingsStore.getInstance().clear();
            SharedPrefsStore.clearAll();
        }

        GlobalPrefs.getInstance().putString("com.selbero.azimov.model.Model.PREF_LOCALE", locale);
    }

    // Some devices and all 64-bit ARM devices keep their data in internal storage.
    private static boolean isExternalStorageUsable() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        // The string "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(state)) {
            mExternalStorageAvailable = true;
            String product = Build.PRODUCT;
            if (product.equals("volantis") || product.startsWith("htc_him")) {
                mExternalStorageAvailable = false;
            }
        }

        // This check runs after the mount test, so arm64 devices always report false.
        if (ArrayUtils.contains(Build.SUPPORTED_64_BIT_ABIS, "arm64-v8a")) {
            mExternalStorageAvailable = false;
        }

        return mExternalStorageAvailable;
    }

    /**
     * If the key is missing, the current code is stored and false is returned. A stored value of
     * -1 returns true. Otherwise the result is true when the stored value differs from the current
     * one, for example 41 stored against 42. The new code is not saved on a change, so the caller
     * must call storeVersionCode afterwards.
     */
    public static boolean isVersionChanged() {
        int lastversioncode = GlobalPrefs.getInstance().getInt("lastversioncode", -1);
        boolean hasVersionCode = GlobalPrefs.getInstance().contains("lastversioncode");
        if (!hasVersionCode) {
            storeVersionCode();
        }

        if (lastversioncode == -1 && hasVersionCode) {
            return true;
        } else {
            return lastversioncode != -1 && lastversioncode != AndroidUtils.getVersionCode();
        }
    }

    /**
     * Runs on the disk pool. Settings caches are dropped before access restrictions are updated,
     * and the feedback refresh happens only when forced.
     */
    private static void initialize(boolean forceRefresh, final Context c) {
        SettingsStore.getInstance().clear();
        Settings.reset();
        (new AccessRestrictionUpdater()).updateAccessRestrictions(forceRefresh);
        if (forceRefresh) {
            FeedbackSyncManager.getInstance().refresh();
        }

        scheduleInit(c, forceRefresh);
    }

    private static void finishStartup(Context c) {
        performStartupTasks(c);
    }

    /**
     * Runs on the main thread. HTML and theme caches are cleared only when forceRefresh is set.
     * The remaining startup work goes back to the disk pool.
     */
    private static void resetAndInit(boolean forceRefresh, final Context c) {
        Event.clearProjectionCache();
        ImageUtil.clearCache();
        DateUtil.reset();
        ResourceUtils.cache.clear();
        if (forceRefresh) {
            HtmlPage.clearCache();
            Theme.clearCaches();
        }

        EventBus.post(new ClearAction());
        ThreadPools.getDiskPool().executeRunnable(() -> {
            finishStartup(c);
        });
    }

    private static void notifyRefreshListeners() {
        // Listeners run on the disk-pool thread while the lock is held, so onRefresh must not add
        // or remove listeners.
        synchronized(refreshListeners) {
            for (RefreshListener listener : refreshListeners) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }
    }

    public static void initAsync(final Context c, final boolean forceRefresh) {
        ThreadPools.getDiskPool().executeRunnable(() -> {
            initialize(forceRefresh, c);
        });
    }

    @SuppressLint({"MissingPermission"})
    private static void performStartupTasks(Context c) {
        Theme.clearCaches();
        Theme.loadTheme();
        ScreenHelper.reset();
        ScreenHelper.getInstance().cacheScreens();
        // The fresh-boot flag is cleared before rescheduling, so alarms are rescheduled once for
        // each time the flag is set.
        if (AppConfig.isRemindersEnabled() && GlobalPrefs.getInstance().getBoolean("AlarmSetter.PREF_FRESH_BOOT", false)) {
            GlobalPrefs.getInstance().putBoolean("AlarmSetter.PREF_FRESH_BOOT", false);
            EventFavorites.rescheduleAll();
        }

        MapRegion.prepareMapData(c);
        // Calendar reminders are refreshed only when WRITE_CALENDAR is granted; the lint
        // suppression covers this check.
        if ((new PermissionRequester("android.permission.WRITE_CALENDAR")).allGranted()) {
            AgendaUtil.refreshReminders(c);
        }

        // Listeners are notified before ResetAction is posted.
        notifyRefreshListeners();
        EventBus.post(new ResetAction());
    }

    private static void scheduleInit(final Context c, final boolean forceRefresh) {
        AndroidUtils.runOnMainThread(() -> {
            resetAndInit(forceRefresh, c);
        });
    }

    /**
     * Null listeners are ignored, and adding the same listener twice keeps one entry.
     */
    public static void addRefreshListener(RefreshListener l) {
        if (l != null) {
            synchronized(refreshListeners) {
                refreshListeners.add(l);
            }
        }

    }

    public static void removeRefreshListener(RefreshListener l) {
        if (l != null) {
            synchronized(refreshListeners) {
                refreshListeners.remove(l);
            }
        }

    }

    public static void storeVersionCode() {
        GlobalPrefs.getInstance().putInt("lastversioncode", AndroidUtils.getVersionCode());
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
