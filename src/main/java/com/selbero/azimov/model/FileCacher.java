/*
 * Downloads a file once and keeps it in an app cache directory, named from a SHA-256 hash of its
 * name. fetch returns the cached file at once when it exists. Otherwise it downloads into a temp
 * file on the network thread pool and reports the outcome through the FileCallback. The static
 * show methods build a PDF cacher, set its callback, progress listener and extra query, and start
 * the fetch.
 */
package com.selbero.azimov.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import app.core.ThreadPools;
import app.util.FileCache.FileCallback;
import app.util.LogUtil;
import app.util.MathUtil;

import com.selbero.azimov.services.CachedFileDownloader;

import common.ProgressListener;

import java.io.File;

@Deprecated
public class FileCacher {

    public static ProgressDialog progressDialog;


    private String name;
    private String prefix;
    private File cacheDir;
    private String mimeType;
    private String extension;
    private ProgressListener listener;
    private FileCallback callback;
    private boolean cacheable;
    private String extraQuery;

    public FileCacher(Context context, String name, boolean cacheable, String extension, String prefix) {
        this(context, name, cacheable, extension);

        this.prefix = prefix;
    }

    /**
     * The result is prefix.hash.extension, or hash.extension without a prefix, with pdf used when
     * no extension is set. Example: prefix "doc" and no extension give doc.<sha256 of name>.pdf.
     */
    private String buildFileName() {

        String file = "";

        if (!TextUtils.isEmpty(this.prefix)) {
            file += this.prefix + "." + MathUtil.sha256(this.name);
        } else {
            file += "" + MathUtil.sha256(this.name);
        }

        if (!TextUtils.isEmpty(this.extension)) {

            file += "." + this.extension;

        } else {

            // default is PDF
            file += "." + "pdf";
        }

        return file;
    }

    public static void show(Context context, final String bcname, boolean cacheable, String prefix, final FileCallback callback, ProgressListener progress) {

        showWithQuery(context, bcname, cacheable, prefix, callback, progress, "");
    }

    /**
     * The query string is handed to the downloader as its authorization value.
     */
    public static void showWithQuery(Context context, final String bcname, boolean cacheable, String prefix, final FileCallback callback, ProgressListener progress, String query) {

        FileCacher cacher = new FileCacher(context, bcname, cacheable, "pdf", prefix);
        cacher.setCallback(callback);
        cacher.setListener(progress);
        cacher.setMimeType("application/pdf");
        cacher.setExtraQuery(query);
        cacher.fetch();
    }

    private File getFile() {
        return new File(cacheDir + File.separator + buildFileName());
    }

    private File getTempFile() {
        return new File(cacheDir + File.separator + buildFileName() + ".temp");
    }


    private void setExtraQuery(String query) {
        this.extraQuery = query;
    }

    public boolean isCached() {
        return getFile().exists();
    }

    /**
     * Returns the file only on a cache hit, where the callback also runs at once on the calling
     * thread with false as its last argument. On a miss it returns null, and the callback later
     * runs from the download task with true.
     */
    synchronized public File fetch() {
        // Check if this file already exists
        final File cachedFile = getFile();
        if (cachedFile.exists()) {
            // Success!
            if (this.callback != null) {
                this.callback.onFileLoaded(this.name, cachedFile, "", false);
            }
            return cachedFile;
        }

        // Deal with leftover temp file
        File tempFile = getTempFile();
        // A leftover temp file from an earlier attempt is removed so the download starts fresh; a
        // failed delete is only logged.
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                LogUtil.logWarning("azimov.FileCacher", "getFile: Could not delete temp: " + cachedFile);
            }
        }

        // Schedule a fetch
        CachedFileDownloader downloader = new CachedFileDownloader(tempFile, name, listener, cacheable, mimeType) {

            @Override
            public void onResult(boolean success) {
                if (success) {
                    // Remove existing
                    if (cachedFile.exists()) {
                        if (!cachedFile.delete()) {
                            LogUtil.logWarning("azimov.FileCacher", "getFile: Could not delete old: " + cachedFile);
                        }
                    }
                    if (!getFile().renameTo(cachedFile)) {
                        LogUtil.logWarning("azimov.FileCacher", "getFile: Could not rename old: " + cachedFile);
                    }
                    if (callback != null) {
                        callback.onFileLoaded(this.buildUrl(), cachedFile, "", true);
                    }
                } else {
                    // On failure the callback gets a null file and the downloader's status
                    // message.
                    if (callback != null) {
                        callback.onFileLoaded(this.buildUrl(), null, this.getStatusMessage(), true);
                    }
                }
            }
        };

        // The authorization is set before the runnable is queued on the pool.
        downloader.setAuthorization(extraQuery);
        ThreadPools.getNetworkPool().executeRunnable(downloader);

        return null;
    }


    public void setMimeType(String mimeType) {

        this.mimeType = mimeType;
    }


    synchronized public void setCallback(FileCallback callback) {

        this.callback = callback;
    }

    synchronized public void setListener(ProgressListener listener) {

        this.listener = listener;
    }

    public FileCacher(Context context, String name, boolean cacheable, String extension) {
        this(context, name, cacheable);

        this.extension = extension;
    }

    public FileCacher(Context context, String name, boolean cacheable) {


        this.name = name;
        this.cacheable = cacheable;
        // Files live in a files subfolder of the model cache path; it is created when missing, and
        // a failed mkdirs is only logged.
        this.cacheDir = new File(ModelSetup.getCachePath(context) + "files" + File.separator);
        if (!this.cacheDir.exists()) {
            if (!this.cacheDir.mkdirs()) {
                LogUtil.logWarning("azimov.FileCacher", "FileCacher: makedirs failed for: " + this.cacheDir);
            }
        }
    }

}
