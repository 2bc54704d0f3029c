/*
 * Downloads a URL into a file and keeps that response's headers in a sibling ".header" file, so
 * later requests can be conditional or resume a partial download. executeRequest reads the stored
 * headers and, when the file is shorter than the stored Content-Length, confirms the ETag with a
 * HEAD request. If the ETag still matches it sets a Range header; otherwise it deletes the partial
 * file. addDefaultHeaders then sends either that range or If-Modified-Since/If-None-Match, plus an
 * optional Authorization. onSuccess saves the new headers and streams the body to the file,
 * appending only for a 206 whose ETag matches the stored one.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import common.ProgressListener;
import common.ResultCallback;
import app.core.SyncPrefs;
import app.util.AndroidUtils;
import app.util.LogUtil;
import app.util.MathUtil;
import com.selbero.azimov.model.ModelSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

/**
 * Downloads files and saves them
 *
 */
@Deprecated
public class CachedFileDownloader
    extends HttpRequest {

    /**
     * Target of the download; its absolute path is also the base for the ".header" and ".gzip"
     * siblings.
     */
    private final File file;
    private final String url2;
    private final ProgressListener progressListener;
    /**
     * Both constructors set this to true, so conditional headers are added whenever no range is
     * set.
     */
    private final boolean useCache;
    /**
     * Set only by executeRequest; when non-null it replaces the conditional headers in
     * addDefaultHeaders.
     */
    private String rangeHeader;
    private boolean authenticated;
    private String authorization;
    /**
     * Lowercase substring expected in the response Content-Type; empty or null accepts any
     * response.
     */
    private String contentType;

    private ResultCallback completionCallback;

    public CachedFileDownloader(File videoFile,
                                String url2,
                                ProgressListener progressListener) {
        this.file = videoFile;
        this.url2 = url2;
        this.progressListener = progressListener;

        this.authenticated = false;
        this.useCache = true;
    }

    public CachedFileDownloader(File videoFile,
                                String url2,
                                ProgressListener progressListener,
                                boolean isAuthenticate,
                                String contentType) {
        this(videoFile, url2, progressListener);
        this.authenticated = isAuthenticate;
        this.contentType = contentType;
    }

    /**
     * Returns a copy of the stored header map, or null when the file is missing, fails to
     * deserialise, is not a HashMap or has no entries, so callers test only for null.
     */
    private Map<String, List<String>> loadHeaders() {
        Map<String, List<String>> headerFields = new HashMap<>();
        String headerPath = file.getAbsolutePath() + ".header";
        if (new File(headerPath).exists()) {
            try (FileInputStream fis = new FileInputStream(headerPath);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                Object o = ois.readObject();
                if (o instanceof HashMap<?, ?>) {
                    // Only the outer type is checked; keys and values are trusted to be strings
                    // and string lists.
                    headerFields = (HashMap<String, List<String>>) o;
                }
            } catch (IOException | ClassNotFoundException e) {
                LogUtil.logDebug("FileDownloader", "loadHeadersFromFile: " + e.getMessage());
            }
        }
        return AndroidUtils.hasEntries(headerFields) ? new HashMap<>(headerFields) : null;
    }

    /**
     * Copies into a HashMap before writing, so loadHeaders' instanceof HashMap check accepts what
     * was saved; each call overwrites the previous header file.
     */
    private void saveHeaders(Map<String, List<String>> headerFields) {
        Map<String, List<String>> map = new HashMap<>(headerFields);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file.getAbsolutePath() + ".header");
        } catch (FileNotFoundException e) {
            LogUtil.logDebug("FileDownloader", "saveHeadersToFile: " + e.getMessage());
        }
        if (fos != null) {
            try (ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(map);
            } catch (IOException e) {
                LogUtil.logDebug("FileDownloader", "saveHeadersToFile: " + e.getMessage());
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        LogUtil.logDebug("FileDownloader", "saveHeadersToFile: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns the first value, or null for a null map or an absent or empty list; the HashMap
     * lookup is case-sensitive.
     */
    private String getHeaderValue(Map<String, List<String>> headers,
                                  String key) {
        if (headers != null) {
            List<String> value = headers.get(key);
            if (value != null && value.size() > 0) {
                return value.get(0);
            }
        }
        return null;
    }

    /**
     * Produces the RFC 1123 form used by HTTP dates, always in GMT with English day and month
     * names.
     */
    private static String formatHttpDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    /**
     * True only when the stored Content-Encoding equals gzip, ignoring case; missing headers give
     * false.
     */
    private boolean isGzipEncoded(Map<String, List<String>> headers) {
        String contentEncoding = getHeaderValue(headers, "Content-Encoding");
        return contentEncoding != null ? contentEncoding.equalsIgnoreCase("gzip") : false;
    }

    protected void addConditionalHeaders(HttpURLConnection connection) {
        Map<String, List<String>> headers = loadHeaders();
        // Use conditional get based on the stored Last-Modified header or the file modification date
        if (file.exists()) {
            // Without stored headers the file's modification time is sent, formatted as an HTTP
            // date in GMT.
            String lastModified = headers != null ? getHeaderValue(headers, "Last-Modified")
                : formatHttpDate(file.lastModified());
            connection.setRequestProperty("If-Modified-Since", lastModified);
        }

        // Check for ETag value
        String etag = headers != null ? getHeaderValue(headers, "ETag") : null;
        if (etag != null) {
            connection.setRequestProperty("If-None-Match", etag);
        }
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setCompletionCallback(ResultCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    @Override
    protected void onResult(boolean ok) {
        if (completionCallback != null) {
            completionCallback.onResult(ok);
        }
    }

    @Override
    public void onSuccess(HttpURLConnection connection) throws IOException {
        String resultBody = getResponse();
        if (isSuccessful() && TextUtils.isEmpty(resultBody)) {
            BufferedSource source = null;
            // 206 Partial Content means the server honoured the Range header set in
            // executeRequest.
            boolean resume = connection.getResponseCode() == 206;

            // If this is a range response, check that the response is actually for the stored ETag.
            // Otherwise nothing is written.
            if (resume) {
                String etagValue = connection.getHeaderField("ETag");
                String headerEtagValue = null;
                if (etagValue == null) {
                    // A range answer without an ETag cannot be matched to the partial file, so
                    // nothing is written and the old headers stay.
                    return;
                }
                Map<String, List<String>> headers = loadHeaders();
                if (headers != null) {
                    headerEtagValue = getHeaderValue(headers, "ETag");
                }
                if (headerEtagValue == null || !headerEtagValue.equalsIgnoreCase(etagValue)) {
                    return;
                }
            }

            // Headers are saved before the body is read, so an interrupted transfer still leaves
            // the ETag and Content-Length that executeRequest needs to resume.
            saveHeaders(connection.getHeaderFields());

            // HttpURLConnection reports -1 when the length is unknown or exceeds an int.
            final int contentLength = connection.getContentLength();

            BufferedSink output = null;
            // read reports total bytes on disk, including the existing file length when resuming,
            // while contentLength is this response's own length, or -1 when unknown.
            long offset = resume ? file.length() : 0;

            try {
                Source base = Okio.source(connection.getInputStream());

                // test if gzip
                String contentType = connection.getHeaderField("Content-Encoding");
                Source input;
                if ("gzip".equalsIgnoreCase(contentType)) {
                    // wrap streams
                    input = new GzipSource(base);
                } else {
                    input = base;
                }

                // Create file if not exists
                if (!file.exists()) {
                    file.createNewFile();
                }

                source = Okio.buffer(input);
                // append only when resuming a range response
                output = Okio.buffer(Okio.sink(file, resume));

                // Read the input stream and write to output file
                for (long bytesRead; (bytesRead = source.read(output.getBuffer(), 8192)) > 0; ) {
                    long read;
                    output.emitCompleteSegments();
                    offset += bytesRead;
                    read = offset;

                    // Notify progress listener if available
                    if (progressListener != null) {
                        progressListener.onProgress(read, contentLength);
                    }
                }
            } finally {

                if (source != null) {
                    try {
                        source.close();
                    } catch (IOException ignored) {
                    }
                }

                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    @Override
    protected boolean shouldHandleResponse(HttpURLConnection connection) throws IOException {
        if (TextUtils.isEmpty(contentType)) {
            return true;
        }

        if (connection.getHeaderField("Content-Type") != null && connection.getHeaderField("Content-Type").toLowerCase().contains(contentType)) {
            return true;
        }

        // Gives the base class a reason for rejecting the response.
        setStatusMessage("incompatible file content");
        return false;
    }

    @Override
    protected boolean addDefaultHeaders(HttpURLConnection connection) throws IOException {
        // add accept gzip header
        connection.setRequestProperty("Accept-Encoding", "gzip");

        if (rangeHeader == null){
            // Check to file to see if we need to add any conditional headers
            // The server may answer 304 if the stored file is current
            if (useCache) {
                addConditionalHeaders(connection);
            }
        } else {
            connection.setRequestProperty("Range", rangeHeader);
        }

        // add auth header
        if (authenticated) {
            String bearer;
            // With no explicit authorization, the token stored by SyncPrefs is used.
            if (TextUtils.isEmpty(authorization)){
                // The value goes into Authorization as is; no scheme prefix is added here. The sign-in's
                // token is kept under the event's key (SyncRefreshTokenRequest), not under the base URL.
                bearer = SyncPrefs.getTokenFor(ModelSetup.getEventTitleOrEmpty());
            } else {
                bearer = authorization;
            }
            connection.setRequestProperty("Authorization", bearer);
        }

        // The base class's result decides whether the request proceeds.
        return super.addDefaultHeaders(connection);
    }

    @Override
    protected boolean executeRequest() {
        Map<String, List<String>> headers = loadHeaders();
        String etag = null;
        boolean canRetry = false;
        if (headers != null) {
            etag = getHeaderValue(headers, "ETag");
            Integer contentLengthExpected = MathUtil.parseInteger(getHeaderValue(headers, "Content-Length"), null);
            boolean isGzip = isGzipEncoded(headers);

            canRetry = !TextUtils.isEmpty(etag) && (contentLengthExpected != null && contentLengthExpected > 0);

            if (canRetry) {
                // For a gzip-encoded response, the length compared is that of the ".gzip" sibling,
                // not the target file.
                File fileToCheck = isGzip ? new File(file.getAbsolutePath() + ".gzip") : file;

                if (fileToCheck.exists()) {
                    long fileSize = fileToCheck.length();
                    // Example: Content-Length 5000 with 2000 bytes on disk sends a HEAD request; a
                    // matching ETag gives the range "bytes=2000-".
                    if (contentLengthExpected > fileSize) {
                        HttpHeadRequest.HeadResult headResult = HttpHeadRequest.fetchHead(buildUrl());
                        // If the HEAD request fails, headResult.etag is null, the comparison is
                        // false and the partial file is deleted.
                        if (etag.equalsIgnoreCase(headResult.etag)) {
                            rangeHeader = "bytes=" + fileSize + "-";
                        } else {
                            // The partial file is for another version; delete it and start over
                            fileToCheck.delete();
                            // Returning false skips the download for this call; the next attempt
                            // starts without the partial file.
                            return false;
                        }
                    }
                }
            }
        }
        // A complete or missing file leaves rangeHeader null, so the request falls back to
        // conditional headers.
        return super.executeRequest();
    }

    @Override
    public String buildUrl() {
        // Used both for the download and for the HEAD check in executeRequest.
        return url2;
    }

    public File getFile() {
        return file;
    }
}
