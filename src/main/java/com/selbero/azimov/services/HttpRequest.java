/*
 * Runs one HTTP exchange per run() call on an OkHttp-backed connection and reports the outcome
 * through onResult. Subclasses supply the URL through buildUrl and may supply a body through
 * buildRequestBody. They shape the exchange through hooks: configureConnection and
 * addDefaultHeaders run before sending, and handleResponseCode, shouldHandleResponse, onSuccess
 * and onError run afterwards. executeRequest drives the whole sequence: URL cleanup, an https
 * upgrade for pinned hosts, body encoding as a raw string, multipart form or file stream, then
 * status handling. It leaves the status code, status message and response text in fields that the
 * getters expose once the call returns.
 */
package com.selbero.azimov.services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ModelSetup;

import app.http.ApiHeaders;
import app.http.SSLPinningRegistry;
import app.http.UriSanitizer;

import app.util.AndroidUtils;
import app.util.LogUtil;

import auth2.HttpClientBuilder;

import api.ApiEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import okhttp3.CertificatePinner;

import okio.BufferedSource;
import okio.Okio;

/**
 * Util HTTP request class
 */
@Deprecated
public abstract class HttpRequest implements Runnable {

    public static final String TAG = "HttpRequest";
    private static final String CRLF = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String BOUNDARY = "**********";
    public static final int RequestTypeTimedOut = 0;
    public static final int RequestTypeSocketError = 2;
    public static final int RequestTypeMalFormedUrl = 1;
    public static final int RequestTypeSslError = 5;
    public static final int RequestTypeException = 3;
    public static final int RequestTypeUnknown = -1;
    public static final int RequestTypeOK = 4;
    
    /**
     * Built once per instance when the field is initialised, from a certificate pinner builder and
     * the application context; each connection executeRequest opens, including the one for a
     * followed redirect, uses it.
     */
    protected okhttp3.OkHttpClient.Builder client = new HttpClientBuilder.Builder()
            .with(new CertificatePinner.Builder())
            .withContext(com.selbero.azimov.Controller.getContext())
            .clientBuilder();

    /**
     * HTTP connection time-out in milliseconds
     */
    private int connectTimeout = 20000;

    /**
     * Consulted by host in executeRequest: when the host has a pin, an http URL is rewritten to
     * https before connecting.
     */
    private final SSLPinningRegistry hostMapper;
    
    /**
     * When url is set it overrides buildUrl; executeRequest also stores a 302 Location here, so
     * later runs of the same instance go to that location.
     */
    protected String baseUrl = "";
    protected String url;

    /**
     * Outcome state written by executeRequest and read through the getters; response can hold an
     * error body or an exception message, and it is reset to null once a status code arrives.
     */
    private String statusMessage;
    private Integer statusCode;
    private String response;

    protected final AppInfoProvider session;

    /**
     * Read timeout in milliseconds
     */
    private int readTimeout = 20000;
    
    protected abstract void onResult(boolean result);
    
    public abstract String buildUrl();
    
    protected void onSuccess(HttpURLConnection connection) throws IOException {
        // no-op stub
    }
    
    protected void onError(HttpURLConnection connection) {
        // no-op stub
    }
    
    /**
     * Get response
     * 
     * @return -- the response
     */
    public final String getResponse() {
        // Maps null to an empty string, so callers and readResponse can test for emptiness without
        // a null check.
        return response == null ? "" : response;
    }
    
    public String getRequestUrl() {
        return buildUrl();
    }
    
    /**
     * Get HTTP method used for this request
     * 
     * @return - the HTTP method to use
     */
    public String getHttpMethod() {
        // Applied only when buildRequestBody returns non-null; a subclass returning DELETE gets
        // that method set even without a body.
        return HttpMethod.POST.name();
    }

    /**
     * Public constructor
     */
    public HttpRequest() {
        // Falls back to an empty base URL when no application context exists yet; the session and
        // the pin registry come from the product's component lookup.
        this(
                Controller.getContext() == null ? "" : ApiEndpoint.getBaseUrl(),
                Product.getInstance().getComponent(AppInfoProvider.class),
                Product.getInstance().getComponent(SSLPinningRegistry.class)
        );
    }

    /**
     * Returns true when the body is the empty string, when handleResponseCode claims the code, or
     * when the status is successful and shouldHandleResponse agrees; every caught exception path
     * ends in false.
     */
    protected boolean executeRequest() {
        String safeUrl = "<unknown>";
        OkHttpUrlConnection connection = null;

        try {
            // A stored url, including a followed redirect target, takes precedence over buildUrl.
            String url = this.url != null ? this.url : buildUrl();
            if (TextUtils.isEmpty(url)) {
                LogUtil.logWarning(TAG, "Request is missing a URL");
                return false;
            }

            // Spaces become %20 and newlines are dropped, so a path of "/a b" followed by a
            // newline becomes "/a%20b".
            url = url.replaceAll(" ", "%20").replaceAll("\n", "");
            Uri parsedUrl = Uri.parse(url);

            String host = parsedUrl.getHost();
            String protocol = parsedUrl.getScheme();
            if (AndroidUtils.hasText(host) && "http".equals(protocol) && hostMapper.findPin(host) != null) {
                protocol = "https";
                parsedUrl = parsedUrl.buildUpon().scheme(protocol).build();
            }

            // Used in every log line, including those in the catch blocks; a failure before this
            // assignment is logged as "<unknown>".
            safeUrl = UriSanitizer.toSafeString(parsedUrl);

            long startTime = System.currentTimeMillis();

            // Get our request body
            Object requestBody = buildRequestBody();
            // An empty-string body reports success without opening a connection; null means the
            // request is sent with no body.
            if (requestBody != null && requestBody.equals("")) {
                return true;
            }

            // On each call, replaces the process-wide default cookie handler with a fresh
            // in-memory manager that accepts every cookie.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

            // set up URL to open request
            URL urlObj = new URL(parsedUrl.toString());
            connection = new OkHttpUrlConnection(urlObj, client);

            // Configure connection
            configureConnection(connection);

            // Add headers
            addDefaultHeaders(connection);

            // Set request method
            if (HttpMethod.DELETE.name().equals(getHttpMethod())) {
                connection.setRequestMethod(HttpMethod.DELETE.name());
            }

            byte[] requestBodyData = null;
            if (requestBody != null) {
                // A body forces the subclass method (POST by default) and output mode, and both
                // must be set before getOutputStream is called.
                connection.setRequestMethod(getHttpMethod());
                connection.setDoOutput(true);

                // Simple String data (urlencoded)
                if (requestBody instanceof String) {
                    // Encoded with the platform default charset, whereas multipart text parts are
                    // always encoded as UTF-8.
                    requestBodyData = ((String) requestBody).getBytes();

                }
                // NameValuePairs used for a multipart/form-data request
                else if (requestBody instanceof Map<?,?>) {
                    // Wire layout: "--" and the boundary, then for each field CRLF, header, blank
                    // line, content, CRLF, "--" and the boundary, and finally "--" CRLF; each part
                    // builder appends its own trailing delimiter so the parts chain together.
                    connection.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=" + BOUNDARY);
                    DataOutputStream request = new DataOutputStream(connection.getOutputStream());

                    Map<Object, Object> mappedRequestBody = (Map<Object, Object>) requestBody;
                    request.writeBytes(TWO_HYPHENS);
                    request.writeBytes(BOUNDARY);

                    for (Object key : mappedRequestBody.keySet()) {
                        String name = key.toString();
                        // An entry whose value is neither a Bitmap nor a String produces no part
                        // at all.
                        Object value = mappedRequestBody.get(name);

                        // Bitmap body, convert to JPEG and write to body writer
                        if (value instanceof Bitmap) {
                            byte[] byteData = buildImagePart(name, (Bitmap) value);
                            request.write(byteData);
                        }
                        // String, directly write to body stream
                        else if (value instanceof String) {
                            byte[] byteData = buildTextPart(name, (String) value);
                            request.write(byteData);
                        }
                    }

                    // Force end
                    request.writeBytes(TWO_HYPHENS);
                    request.writeBytes(CRLF);
                    request.flush();
                    request.close();
                }
                // File, copy to body stream from Input stream
                else if (requestBody instanceof File) {

                    byte[] readBuffer;
                    // The file is streamed in 512000-byte chunks, each flushed as soon as it is
                    // written; the loop ends when read returns 0 or -1.
                    int readLength = 512*1000;
                    try (FileInputStream fileInputStream = new FileInputStream((File)requestBody)) {
                        readBuffer = new byte[readLength];
                        int bytesRead;
                        while((bytesRead = fileInputStream.read(readBuffer,0,readLength)) > 0){
                            connection.getOutputStream().write(readBuffer, 0, bytesRead);
                            connection.getOutputStream().flush();
                        }
                    }

                }

                // Only String bodies set requestBodyData; map and file bodies were already written
                // to the stream above.
                if (requestBodyData != null) {
                    // write bytes only if present
                    connection.getOutputStream().write(requestBodyData);
                }
            }

            // Get the response stream and build our response
            connection.connect();
            int responseCode = connection.getResponseCode();
            setStatusCode(responseCode);
            setStatusMessage(connection.getResponseMessage());
            // Cleared so that a readResponse call inside onSuccess reads this exchange's body
            // instead of one left from an earlier run.
            response = null;

            new RequestStatus(RequestTypeOK, responseCode);

            boolean ok;
            // A true hook result ends handling here: there is no redirect, no body read, and
            // neither onSuccess nor onError is called.
            if (handleResponseCode(responseCode, connection)) {
                ok = true;
            } else {
                // Follows at most one hop: the Location is stored in url, so the recursive call
                // sees a non-null url and does not follow a second 302.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP && this.url == null) {
                    String location = connection.getHeaderField("Location");
                    if (AndroidUtils.hasText(location)) {
                        // Follow the redirect once with a new request
                        this.url = location;
                        connection.disconnect();
                        return executeRequest();
                    }
                }

                // Fills response only when an error stream exists, so onError and the log line
                // below can show the server's error text.
                readErrorBody(connection);

                // 302 counts as success (see isSuccessful), so a redirect without a usable
                // Location, or a second redirect, reaches shouldHandleResponse and onSuccess.
                if (isSuccessful()) {
                    ok = shouldHandleResponse(connection);
                    if (ok) {
                        onSuccess(connection);
                    }
                } else {
                    onError(connection);
                    LogUtil.logTrace(TAG, "Accessing " + safeUrl + ": HTTP Error " + getStatusCode() + " - " + getStatusMessage() + " - " + (response != null ? response : ""));
                    ok = false;
                }
            }

            long endTime = System.currentTimeMillis();

            return ok;

        } catch (SocketTimeoutException ex) {
            // Each catch records a status message where it can, and control then falls through the
            // finally block to the false return.
            new RequestStatus(RequestTypeTimedOut, -1); 
            LogUtil.logTrace(TAG, "msg: timed out runRequest(" + safeUrl + ") threw: " + ex);
            setStatusMessage("Connection timed out");
        } catch (MalformedURLException ex) {
            new RequestStatus(RequestTypeMalFormedUrl, -1);
            LogUtil.logTraceOrError(TAG, "msg: malformed URL: " + safeUrl, ex);
            setStatusMessage("Connection timed out");
        } catch (SSLException e) {
            new RequestStatus(RequestTypeSslError, -1);
            LogUtil.logTrace(TAG, "Error runRequest(" + safeUrl + ") threw: " + e);
            setStatusMessage(e.getMessage());
        } catch (IOException ex) {
            new RequestStatus(RequestTypeSocketError, -1);
            LogUtil.logTrace(TAG, "msg: error runRequest(" + safeUrl + ") threw: " + ex);

            // The connection may already hold a status even though reading failed; the call is
            // wrapped because asking for it can throw again.
            if (connection != null) {
                try {
                    setStatusCode(connection.getResponseCode());
                } catch (IOException e) {
                    LogUtil.logTraceOrError(TAG, "runRequest", e);
                }
            }

            try {
                if (connection != null && connection.getErrorStream() != null) {
                    readErrorBody(connection);
                } else {
                    // Without an error body, the exception message becomes the response text.
                    response = ex.getMessage();
                }

                // onSuccess runs whenever a status code or response text exists, so overrides must
                // cope with error statuses and with a null connection when the failure came before
                // the connection was created.
                if (getStatusCode() != 0 || !TextUtils.isEmpty(getResponse())) {
                    onSuccess(connection);
                }
            } catch (IOException e) {
                LogUtil.logTraceOrError(TAG, "runRequest", e);
            }
        } catch (Throwable ex) {
            new RequestStatus(RequestTypeException, -1);
            LogUtil.logTrace(TAG, "msg: runRequest(" + safeUrl + ") threw: " + ex);
            setStatusMessage(ex.getMessage());

            // Ensures that a failure occurring before the connection existed, and carrying no
            // message, still leaves a non-null status message.
            if (connection == null && getStatusMessage() == null) {
                setStatusMessage("Connection timed out");
            }
        } finally {
            // Runs on every path, including after the recursive redirect call returns.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return false;
    }

    /**
     * Read the response body, unless a response is already present
     * 
     * @param conn - the HTTP connection request
     * @return - the response string
     * @throws IOException on IO access error
     */
    protected String readResponse(HttpURLConnection conn) throws IOException {
        // Returns an existing non-empty response unchanged, such as an error body already read by
        // readErrorBody; a body read here is returned but not stored in response.
        String result = getResponse();
        if (TextUtils.isEmpty(result)) {

            InputStream inputStream = conn.getInputStream();
            if (inputStream != null) {
                String encoding = conn.getHeaderField("Content-Encoding");
                // Only the exact header value "gzip" triggers decompression.
                boolean usingGZip = TextUtils.equals(encoding, "gzip");

                if (usingGZip) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                try (BufferedSource buffer = Okio.buffer(Okio.source(inputStream))) {
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    result = buffer.readUtf8();
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Read the error body into the response
     */
    protected final void readErrorBody(HttpURLConnection conn) {
        // Leaves response unchanged when there is no connection, no error stream, or a read
        // failure.
        if (conn != null) {
            InputStream inputStream = conn.getErrorStream();
            if (inputStream != null) {
                try {
                    try (BufferedSource buffer = Okio.buffer(Okio.source(inputStream))) {
                        response = buffer.readUtf8();
                    }
                } catch (IOException ex) {
                    LogUtil.logTraceOrError("HttpRequest", TAG, ex);
                }
            }
        }
    }
    
    /**
     * Helper for writing JPEG file data into request
     */
    protected byte[] buildImagePart(String name, Bitmap bitmap) throws IOException {
        // Builds a part whose filename is the field name plus ".jpg"; the bitmap is compressed to
        // JPEG at quality 100 directly into the buffer after the blank line.
        String header = "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + ".jpg\"";
        ByteArrayOutputStream byteWriter = new ByteArrayOutputStream();
        byteWriter.write(CRLF.getBytes());
        byteWriter.write(header.getBytes());
        byteWriter.write(CRLF.getBytes());
        byteWriter.write(CRLF.getBytes());
        
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteWriter);
        
        byteWriter.write(CRLF.getBytes());
        byteWriter.write(TWO_HYPHENS.getBytes());
        byteWriter.write(BOUNDARY.getBytes());
        byte[] byteData = byteWriter.toByteArray();
        return byteData;
    }
    
    /**
     * Helper for writing name-value data into streamed request-body
     */
    protected byte[] buildTextPart(String key, String value) throws UnsupportedEncodingException {
        
        // Example: key "id" and value "7" produce CRLF, Content-Disposition: form-data;
        // name="id";, a blank line, 7, CRLF, then "--" and the boundary.
        String header = "Content-Disposition: form-data; name=\"" + key + "\";";
        
        StringBuilder builder = new StringBuilder();
        builder.append(CRLF);
        builder.append(header);
        builder.append(CRLF);
        builder.append(CRLF);
        builder.append(value);
        builder.append(CRLF);
        builder.append(TWO_HYPHENS);
        builder.append(BOUNDARY);
        byte[] data = builder.toString().getBytes(StandardCharsets.UTF_8);
        return data;
    }
    
    /**
     * Check if HTTP response is valid
     */
    protected boolean isSuccessful() {
        int statusCode = getStatusCode();
        // Examples: 200, 204 and 302 pass; 301, 304 and 404 fail, as does 0, which means no status
        // has been recorded yet.
        return (statusCode >= 200 && statusCode < 300) || statusCode == 302;
    }

    /**
     * Build request body
     * @throws IOException
     */
    protected Object buildRequestBody() throws IOException {
        // Subclass contract: null sends no body, an empty string makes executeRequest return true
        // without connecting, and a String, Map or File selects the encoding.
        return null;
    }

    /**
     * Add default headers
     * @param connection
     * @throws IOException
     */
    protected boolean addDefaultHeaders(HttpURLConnection connection) throws IOException {
        // Add default headers
        addAppHeaders(connection);
        // Set after the app headers, so any Accept value those headers carry is replaced;
        // executeRequest ignores the return value.
        connection.setRequestProperty("Accept", "*/*");
        return false;
    }

    /**
     * Configure connection
     * @param connection
     */
    protected void configureConnection(HttpURLConnection connection) {
        // Redirect
        connection.setInstanceFollowRedirects(true);

        // Set timeouts
        connection.setConnectTimeout(connectTimeout);
        // Both timeouts default to 20000 ms; a timeout surfaces as a SocketTimeoutException in
        // executeRequest.
        connection.setReadTimeout(readTimeout);
    }

    protected boolean shouldHandleResponse(HttpURLConnection conn) throws IOException {
        // Designed for override.
        return true;
    }

    /**
     * Consulted before redirect and success handling; returning true marks the request done and
     * successful.
     */
    protected boolean handleResponseCode(int code, HttpURLConnection conn) throws IOException {
        return false;
    }

    /**
     * Set current status message
     */
    protected final void setStatusMessage(String message) {
        statusMessage = message;
    }

    /**
     * Run the current request
     */
    public final void run() {
        Date start = new Date();

        // Runs synchronously on the calling thread, and the result, including false from any
        // caught exception, goes straight to onResult.
        boolean result = executeRequest();

        onResult(result);
    }
    
    /**
     * Add application and user info headers
     */
    public final void addAppHeaders(HttpURLConnection connection) {

        // Session-derived headers are added only when the host contains one of two fixed domain
        // fragments; other hosts get none of them here.
        String host = connection.getURL().getHost();
        if (AndroidUtils.hasText(host) && (host.contains("pritelor.com") || host.contains("evba.ca"))) {
            Map<String, String> headers = new ApiHeaders(session).headers();

            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                connection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
            }
        }
    }

    public final int getStatusCode() {
        // 0 means no status code has been recorded yet, and isSuccessful treats it as a failure.
        return statusCode == null ? 0 : statusCode;
    }
    
    /**
     * Get current status message
     */
    public final String getStatusMessage() {
        return statusMessage;
    }

    protected final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Build default request
     */
    public HttpRequest(String baseUrl, AppInfoProvider session, SSLPinningRegistry hostMapper) {
        this.baseUrl = baseUrl;
        new ApiHeaders(session);
        this.session = session;
        this.hostMapper = hostMapper;
    }

    /**
     * Struct for holding HTTP status results of connection
     */
    public static class RequestStatus {

        public int type = RequestTypeUnknown;
        public int detail;

        public RequestStatus(int type, int detail) {
            this.type = type;
            this.detail = detail;
        }

        @Override
        public boolean equals(Object other) {
            // Two statuses are equal only when they have the exact same class and both int fields
            // match.
            if (this == other) return true;
            if (other == null || RequestStatus.class != other.getClass()) return false;

            RequestStatus that = (RequestStatus) other;

            if (type != that.type) return false;
            return detail == that.detail;
        }

        @Override
        public int hashCode() {
            // Hash example: type 4 with detail 200 gives 31 * 4 + 200 = 324.
            int result = type;
            result = 31 * result + detail;
            return result;
        }
    }

    /**
     * HTTP method identifiers
     */
    public enum HttpMethod {
        PUT,
        GET,
        POST,
        DELETE,
        HEAD,
        TRACE,
        CONNECT,
        OPTIONS,
    }

}
