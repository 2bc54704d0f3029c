/*
 * Downloads zipped map overlays, unzips them into the overlays folder and records the resulting
 * folder in SharedPrefsStore, so later requests for the same URL are answered from the stored
 * path. startDownload is the entry point. It attaches to a download already queued for the URL,
 * answers from the stored path, fails when offline or given a malformed URL, or else builds a
 * CachedFileDownloader and submits it to the network pool. When a download ends, onDownloaded
 * unzips the file, reports the path to the ResponseHandler or posts a refresh event, drops the
 * task from tracking and updates listeners. Download and unzip progress reach registered
 * TileListeners as percentages.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import app.config.SemanticsStrings;
import app.http.UriSanitizer;
import app.util.ApiSupport;
import app.util.FileUtil;
import app.util.LogUtil;
import app.util.MapTiles;

import com.selbero.azimov.model.SharedPrefsStore;
import com.selbero.azimov.services.CachedFileDownloader;

import app.fragments.VenueListFragment;

import toast.Analytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import common.ProgressListener;
import api.ResponseHandler;
import common.ResultCallback;

import bus.EventBus;

public class MapTileDownloader {
    /**
     * Registered through addListener and removeListener and called in registration order from the
     * download and unzip callbacks.
     */
    private final ArrayList<TileListener> listeners = new ArrayList<TileListener>();
    /**
     * URLs of active downloads. The list also serves as the lock that keeps it and
     * pendingDownloads changing together.
     */
    private final List<String> downloadingUrls = new CopyOnWriteArrayList<String>();
    /**
     * Tasks submitted but not yet finished; startDownload searches them to attach a new completion
     * callback to a running download.
     */
    private final Queue<CachedFileDownloader> pendingDownloads = new ConcurrentLinkedQueue<CachedFileDownloader>();
    private static MapTileDownloader instance;
    private MapTileDownloader() {}
    public static MapTileDownloader getInstance() {
        if (instance == null) {
            instance = new MapTileDownloader();
        }
        return instance;
    }
    public interface TileListener {
        /**
         * Download progress of an overlay, in percent.
         */
        void onProgress(String overlayUrl, int progress);
        /**
         * Unzip progress of an overlay, in percent.
         */
        void onOverlayProgress(String overlayUrl, int progress);
        /**
         * Called when the download queue changes.
         */
        void onCountChanged(int count, int total);
    }
    /**
     * Opens the archive twice: the ZipFile only counts entries to give the progress total, while
     * the stream does the extraction. Any file, zip or I/O error is logged with a sanitized URL
     * and returns null.
     */
    public static String unzipOverlay(Context ctx, File inFile, ProgressListener l, String url) {
        try (FileInputStream in = new FileInputStream(inFile); ZipFile zip = new ZipFile(inFile)) {
            return unzipToDir(ctx, in, zip.size(), l, url);
        } catch (FileNotFoundException e) {
            LogUtil.logTraceOrError("MapTileDownloader", "unzipOverlay File: " + UriSanitizer.toSafeString(url), e);
        } catch (ZipException e) {
            LogUtil.logTraceOrError("MapTileDownloader", "unzipOverlay Zip:" + UriSanitizer.toSafeString(url), e);
        } catch (IOException e) {
            LogUtil.logTraceOrError("MapTileDownloader", "unzipOverlay IO:" + UriSanitizer.toSafeString(url), e);
        }
        return null;
    }

    /**
     * Extracts into the overlays folder itself, and returns the subfolder named after the URL's
     * last path segment up to its first dot, so "city.v2.zip" gives folder "city". The path comes
     * from the URL, not from the archive contents. Returns null when the URL has no last segment
     * or extraction throws. On success the path is stored under getDownloadedKey(url), which is
     * what later lets startDownload skip the network.
     */
    public static String unzipToDir(Context ctx, InputStream inputStream, long size, ProgressListener l, String url) {
        File cache = new File(MapTiles.getOverlaysFolder(ctx));
        final Uri uri = Uri.parse(url);
        final String fileName = uri.getLastPathSegment();
        if (fileName == null) {return null;}
        final int dot = fileName.indexOf('.');
        final String noExtName = dot >= 0 ? fileName.substring(0, dot) : fileName;
        File cachedOverlayDir = new File(cache, noExtName);
        try {
            LogUtil.logInfo("UNZIP", "start...");
            long a = System.currentTimeMillis();
            FileUtil.unzip(inputStream, cache, size, l);
            long b = System.currentTimeMillis();
            LogUtil.logInfo("UNZIP", (b - a) + "ms");
        } catch (MalformedURLException me) {
            LogUtil.logTrace("MapTileDownloader", "unzipOverlay Wrong url: " + UriSanitizer.toSafeString(uri));
            return null;
        } catch (FileNotFoundException e) {
            LogUtil.logTrace("MapTileDownloader", "unzipOverlay File not found: " + UriSanitizer.toSafeString(uri));
            return null;
        } catch (IOException e) {
            LogUtil.logTrace("MapTileDownloader", "unzipOverlay Failed to unzip: " + UriSanitizer.toSafeString(uri));
            return null;
        } catch (SecurityException se) {
            LogUtil.logWarning("MapTileDownloader", se.getMessage());
            return null;
        }
        String path = cachedOverlayDir.getAbsolutePath();
        SharedPrefsStore.getDefault().putString(getDownloadedKey(url), path);
        return path;
    }

    public static void download(Context ctx, final String url, ResponseHandler callback) {
        // Static entry point that forwards to the singleton.
        MapTileDownloader.getInstance().startDownload(ctx, url, callback);
    }

    private ResultCallback createCallback(final Context ctx, final File outFile,
            final String url, final ResponseHandler callback, final CachedFileDownloader downloadTask) {
        // Ties the output file, URL, handler and task to the downloader's boolean result, so the
        // result reaches onDownloaded with everything it needs.
        return new ResultCallback() {
            @Override
            public void onResult(Boolean result) {
                onDownloaded(outFile, downloadTask, ctx, url, callback, result);
            }
        };
    }

    /**
     * Returns null for a malformed URL; otherwise it returns the same local file that
     * startDownload uses.
     */
    private File getFileForUrl(Context ctx, String url) {
        URL uri = null;
        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {}
        if (uri != null) {
            return buildLocalFile(ctx, uri);
        }
        return null;
    }

    /**
     * The local name is the last element of URL.getFile(), so a query string stays in the name. It
     * is appended to the overlays folder path with no separator added, so that path must end with
     * one; for a URL ending in /maps/city.zip and folder /data/ov/ the result is
     * /data/ov/city.zip.
     */
    private File buildLocalFile(Context ctx, URL uri) {
        final File inputFile = new File(uri.getFile());
        final String filename = inputFile.getName();
        final File outFile = new File(MapTiles.getOverlaysFolder(ctx) + filename);
        return outFile;
    }
    /**
     * Preference key marking a URL as downloaded; its value is the unzipped folder path.
     */
    public static String getDownloadedKey(String url) {
        return url + "_tiles_downloaded";
    }
    public static boolean isDownloading(String url) {
        return MapTileDownloader.getInstance().downloadingUrls.contains(url);
    }
    private void notifyProgress(String overlayUrl, long progress, long total) {
        // Integer percent, so 512 of 2048 gives 25. total must be non-zero, because the long
        // division throws otherwise.
        long percentage = 100 * progress / total;
        for (TileListener lis : listeners) {
            lis.onProgress(overlayUrl, (int) percentage);
        }
    }
    private void onDownloaded(File file, CachedFileDownloader downloadTask, Context ctx,
            final String url, final ResponseHandler callback, Boolean result) {
        // A 304 response counts as success when the file is already there
        if (result == null) {result = false;}
        // A null result counts as failure. The 304 case means an archive already on disk is
        // unzipped again.
        if (!result && (file != null) && (downloadTask != null)) {
            result = Boolean.valueOf(file.exists() && downloadTask.getStatusCode() == 304);
        }
        String path = null;
        if (result) {
            // unzip
            path = unzipOverlay(ctx, file,
                    new ProgressListener() {
                        @Override
                        public void onProgress(long unzipped, long total) {
                            for (TileListener lis : listeners) {
                                lis.onOverlayProgress(url, (int) (100 * unzipped / total));
                            }
                        }
                    }, url);
        }
        // With a handler, it gets true and the path, even when unzipping failed and the path is
        // null. Without one, a RefreshEvent for the URL goes to the EventBus instead.
        if (callback != null) {
            callback.handle(true, path, true);
        } else {
            EventBus.post(new VenueListFragment.RefreshEvent(url));
        }
        // Removed under the same lock as in enqueue, so startDownload never sees the URL tracked
        // without its task, or the reverse.
        synchronized (downloadingUrls) {
            downloadingUrls.remove(url);
            pendingDownloads.remove(downloadTask);
        }
        // Runs after removal, so with two URLs still tracked the listeners get (1, 2).
        notifyQueueChanged();
    }
    public void addListener(TileListener listener) {
        listeners.add(listener);
    }
    public void enqueue(CachedFileDownloader downloader) {
        // The task is registered before it is submitted below. It is tracked by buildUrl, while
        // startDownload matches queued tasks by getUrl.
        synchronized (downloadingUrls) {
            pendingDownloads.add(downloader);
            downloadingUrls.add(downloader.buildUrl());
        }
        // notifyQueueStart runs after submission, so the count it reports includes the new URL.
        ThreadPools.getNetworkPool().executeRunnable(downloader);
        notifyQueueStart();
    }
    public void startDownload(final Context ctx, final String url, final ResponseHandler callback) {
        synchronized (downloadingUrls) {
            // A URL already downloading is never started twice. The new handler is attached to the
            // queued task whose request URL matches, and the method returns even when no task
            // matches or no local file can be built.
            if (downloadingUrls.contains(url) && !pendingDownloads.isEmpty()) {
                for (CachedFileDownloader downloader : pendingDownloads) {
                    if (url.equals(downloader.getRequestUrl())) {
                        File outFile = getFileForUrl(ctx, url);
                        if (outFile != null) {
                            downloader.setCompletionCallback(createCallback(ctx, outFile, url, callback, downloader));
                        }
                        break;
                    }
                }
                return;
            }
        }
        final String downloadedKey = getDownloadedKey(url);
        URL uri = null;
        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {
            if (callback != null) {
                callback.handle(false, null, false);
            }
            notifyQueueStart();
            return;
        }
        // Checking if already downloaded
        if (SharedPrefsStore.getDefault().contains(downloadedKey)) {
            // The stored path goes out with false as the last handle argument, while a finished
            // download passes true.
            String cachedPath = SharedPrefsStore.getDefault().getString(downloadedKey, null);
            if (callback != null) {
                callback.handle(true, cachedPath, false);
            }
            notifyQueueStart();
            return;
        } else if (!ApiSupport.isNetworkAvailable()) {
            if (callback != null) {
                if (ctx instanceof Activity) {
                    Analytics.builder().setMessage(SemanticsStrings.mapOverlayUnavailableToast()).show();
                }
                callback.handle(false, null, false);
            }
            notifyQueueStart();
            return;
        }
        final ProgressListener pl = (long progress, long total) -> {
            notifyProgress(url, progress, total);
        };
        // The download is written to the same file that getFileForUrl gives, which is how a later
        // caller attaching to this task gets the matching file.
        final File outFile = buildLocalFile(ctx, uri);
        CachedFileDownloader downloadTask = new CachedFileDownloader(outFile, url, pl);
        downloadTask.setCompletionCallback(createCallback(ctx, outFile, url, callback, downloadTask));
        enqueue(downloadTask);
        notifyQueueStart();
    }

    /**
     * Reports the current count as both values, for example (3, 3).
     */
    public void notifyQueueStart() {
        for (TileListener lis : listeners) {
            lis.onCountChanged(downloadingUrls.size(), downloadingUrls.size());
        }
    }
    public void notifyQueueChanged() {
        for (TileListener lis : listeners) {
            lis.onCountChanged(downloadingUrls.size() - 1, downloadingUrls.size());
        }
    }
    public void removeListener(TileListener listener) {
        listeners.remove(listener);
    }
}
