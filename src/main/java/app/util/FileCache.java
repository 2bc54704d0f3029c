package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.services.CachedFileDownloader;
import app.core.ThreadPools;
import common.ProgressListener;
import network.Connectivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * File cache responsible for image and file caching. The singleton instance
 * is created on first access, using the model's cache path.
 */
@Deprecated
public final class FileCache {

    /**
     * The file cache instance.
     */
    private static FileCache instance;

    /**
     * Callbacks waiting for a download, keyed by cache file name.
     */
    private final Hashtable<String, List<WeakReference<FileCallback>>> pendingCallbacks = new Hashtable<>();
    /**
     * Keys are identifiers suffixed with "_" and the user id, so cached drawables never cross
     * users.
     */
    private final LruCache<String, Drawable> memoryCache;
    private final File directory;

    /**
     * Class private constructor that creates the base cache folder and
     * initializes the maps.
     *
     * @param baseDir
     *            where the cache should define the base dir
     */
    private FileCache(String baseDir) {
        // create / check cache folder on init
        directory = new File(baseDir);
        boolean cacheInitialized = directory.exists();
        if (!cacheInitialized) {
            // try to initialize
            cacheInitialized = directory.mkdirs();
        }

        // something went wrong, log instead of breaking the flow
        if (!cacheInitialized) {
            LogUtil.logWarning("com.selbero.azimov.util.FileCache", "Could not create folder");
            LogUtil.logDebug("com.selbero.azimov.util.FileCache", "\t" + directory);
        }

        // init memory cache
        final int memCacheSize =
            (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;
        LogUtil.logDebug("com.selbero.azimov.util.FileCache", "Memory Cache Size = " + memCacheSize
            + "Kb");

        memoryCache = new LruCache<String, Drawable>(memCacheSize) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return (int) (ImageUtil.getDrawableByteCount(value) / 1024);
            }
        };
    }

    /**
     * Add a drawable object to cache.
     *
     * @param uniqueIdentifier
     *            unique identifier to use to link to it in the cache
     * @param drawable
     *            to add to cache
     */
    public static void putDrawable(String uniqueIdentifier, Drawable drawable) {
        if (drawable == null) {
            return;
        }

        // While offline nothing is stored, matching getDrawable, which also returns nothing
        // offline.
        if (Connectivity.isOffline()) {
            // if we are offline don't try to get content from cache as it
            // may be expired
            return;
        }

        // Check to see if we have a user - if not, don't go further
        String userData = currentUserId();
        // With no user id the drawable is not cached at all.
        if (AndroidUtils.hasText(userData)) {

            // add user data to id
            uniqueIdentifier += "_" + userData;
            getInstance().memoryCache.put(uniqueIdentifier, drawable);
        }
    }

    /**
     * @param url
     *            as string to represent a file
     * @return the cache file that has stored that information
     */
    private File fileFor(String url) {
        return new File(directory + "/" + fileName(url));
    }

    /**
     * Return the current user identifier.
     *
     * @return assumed to uniquely identify the currently logged in user
     */
    private static String currentUserId() {
        String userId = Product.getInstance().getComponent(AppInfoProvider.class)
            .createAppInfo().getUserId();
        // Null is turned into "", so callers only need an emptiness check.
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        return userId;
    }

    /**
     * @return the file cache static instance
     */
    public static FileCache getInstance() {
        // Created lazily and not synchronized. The first caller fixes the cache directory.
        if (instance == null) {
            instance =
                new FileCache(ModelSetup.getCachePath(Controller
                    .getContext()));
        }
        return instance;
    }

    /**
     * Gets the drawable associated with a unique identifier.
     *
     * @param uniqueIdentifier
     *            to get the drawable for
     * @return the drawable or null if not found
     */
    public static Drawable getDrawable(String uniqueIdentifier) {

        if (Connectivity.isOffline()) {
            // if we are offline don't try to get content from cache as it
            // may be expired
            return null;
        }

        String userId = currentUserId();
        // Without a user id the cache always misses, matching putDrawable.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        String key = uniqueIdentifier + "_" + userId;

        return getInstance().memoryCache.get(key);
    }

    /**
     * Ask for drawable from cache - if not found, load using a given
     * {@link app.util.FileCache.DrawableLoader} and store.
     *
     * @param key
     *            to get the drawable
     * @param loader
     *            to load it from a source
     * @return a drawable
     */
    public static Drawable getOrLoadDrawable(String key,
        DrawableLoader loader) {

        Drawable drawable = getDrawable(key);
        if (drawable == null) {
            // A loader that returns null is not stored, so the next call runs the loader again.
            drawable = loader.run();
            putDrawable(key, drawable);
        }
        return drawable;
    }

    /**
     * Finds the file name corresponding to a cached url.
     *
     * @param url
     *            to find the file name
     * @return the hash of the url with a .dat extension
     */
    private String fileName(String url) {
        // The hash gives a fixed-length file name that is valid on the filesystem for any URL.
        return MathUtil.sha256(url) + ".dat";
    }

    /**
     * Write a input stream to a file.
     *
     * @param fileName
     *            to write to
     * @param response
     *            to write it as
     */
    public void writeStream(String fileName, InputStream response) {

        File saveFile = new File(directory + "/" + fileName);
        try {
            FileUtil.saveStream(response, saveFile);
        } catch (IOException e) {
            LogUtil.logWarningOrError("com.selbero.azimov.util.FileCache", "addDatFileToCache", e);
            // do not leave an incomplete file behind that would be taken as cached
            if (saveFile.exists() && !saveFile.delete()) {
                LogUtil.logWarning("com.selbero.azimov.util.FileCache", "Could not delete incomplete file");
            }
        }
    }

    /**
     * Clears memory cache.
     */
    public void clearMemory() {
        memoryCache.evictAll();
    }

    /**
     * Checks to see if we have a file in the cache.
     *
     * @param item
     *            to lookup
     * @return true if we do
     */
    public boolean hasFile(String item) {
        if (TextUtils.isEmpty(item)) {
            return false;
        }

        return fileFor(item).exists();
    }

    /**
     * Return file corresponding to a url, starting a download if it is not
     * cached yet.
     *
     * @param url
     *            to check for
     * @param callback
     *            to return the image to, if downloaded - optional
     * @return the file - will be null if the file has not been loaded
     */
    public final File getFile(final String url, FileCallback callback) {
        // The callback may fire twice: once now with loaded=false, and again when a started
        // download finishes with loaded=true.
        return getFileAsync(url, callback, null, false, false, false);
    }

    /**
     * Checks if item is in cache; returns file or starts download if possible.
     *
     * @param url
     *            to get
     * @param callback
     *            to call on finishing upload
     * @param progressListener
     *            to attach to download action
     * @param useSharedThreadPoolExecutor
     *            passed on to the downloader
     * @param cacheKeyIsFullUrl
     *            if set, the last path part of the url is used as file name
     * @param forceReload
     *            will start a download even if the file is already cached
     * @return file for url
     */
    public final File getFileAsync(final String url,
        FileCallback callback, final ProgressListener progressListener,
        boolean useSharedThreadPoolExecutor, boolean cacheKeyIsFullUrl, boolean forceReload) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        File cached;
        if (cacheKeyIsFullUrl) {
            String cacheKey = url.substring(url.lastIndexOf("/"));
            cached = new File(directory + "/" + cacheKey);
        } else {
            cached = fileFor(url);
        }

        // A missing or zero-length file, or a forced reload, starts a download.
        if (forceReload || !cached.exists() || cached.length() <= 0) {
            String key = cached.getName();

            // only add listener if we are not pending it
            if (!pendingCallbacks.containsKey(key)) {
                // pending list for callbacks, if existing - this is one with
                // a synchronized list that allows for thread safe adding
                List<WeakReference<FileCallback>> pending = Collections
                    .synchronizedList(new LinkedList<>());
                // Callbacks are held weakly, so a collected listener is skipped when results are
                // sent. A null callback is stored too and is skipped the same way.
                pending.add(new WeakReference<>(callback));
                pendingCallbacks.put(key, pending);

                // Download the data
                ThreadPools.getNetworkPool()
                    .executeRunnable(new CachedFileDownloader(cached, url, progressListener, useSharedThreadPoolExecutor, "") {
                        @Override
                        public void onResult(boolean result) {
                            File file = getFile();

                            // return the file, if not there, return null
                            final File data =
                                result ? file
                                    : (file.exists() ? file
                                    : null);

                            // we have a callback list, return values to all
                            // listeners
                            // the used list is taken out of the map before it is read
                            List<WeakReference<FileCallback>> pendingRequests =
                                pendingCallbacks.remove(file.getName());

                            if (pendingRequests != null) {
                                synchronized (pendingRequests) {
                                    for (WeakReference<FileCallback> ref : pendingRequests) {
                                        FileCallback callback = ref.get();
                                        if (callback != null) {
                                            callback.onFileLoaded(buildUrl(),
                                                data, "", true);
                                        }
                                    }
                                }
                            }
                        }
                    });
            } else {
                if (callback != null) {
                    // we have been asked for this data before - so just add to
                    // the pending list, no need to do anything more
                    synchronized (pendingCallbacks) {
                        List<WeakReference<FileCallback>> pending =
                            pendingCallbacks.get(key);
                        if (pending != null) {
                            pending.add(new WeakReference<>(callback));
                        }
                    }
                }
            }
        }

        // This answers right away with whatever is on disk now. A download that is in flight
        // reports again later through the pending list.
        if (cached.exists()) {
            if (callback != null) {
                callback.onFileLoaded(url, cached, "", false);
            }

            return cached;
        } else if (callback != null) {
            callback.onFileLoaded(url, null, "", false);
        }
        return null;
    }

    /**
     * Checks the file cache for a file; if it exists, returns it - if not null.
     *
     * @param url
     *            of the file
     * @return the file, if it exists
     */
    public final File getCachedFile(String url) {
        // check if file is in cache, return it - if not, null is returned
        if (hasFile(url)) {
            return getFile(url, null);
        }
        return null;
    }

    /**
     * Synchronously fetches an image from a network, and will not use a thread
     * to do it.
     *
     * @param url
     *            to fetch
     * @return the file downloaded
     */
    public final File fetchFile(String url) {
        // This runs the downloader on the calling thread, so it must not be called on the main
        // thread.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        File cached = fileFor(url);
        // Same rule as getFileAsync: a zero-length file counts as missing.
        if (!cached.exists() || cached.length() <= 0) {
            // Download the data
            new CachedFileDownloader(cached, url, null, false, "").run();
        }
        return cached.exists() ? cached : null;
    }

    public interface FileCallback {
        void onFileLoaded(String url, File file, String name, boolean loaded);
    }

    public interface BitmapCallback {
        void onBitmapLoaded(String url, Bitmap bitmap, boolean loaded);
    }

    public interface DrawableLoader {
        Drawable run();
    }
}
