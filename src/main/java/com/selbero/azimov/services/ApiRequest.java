/*
 * Sends one HTTP request through a shared OkHttp client and reports the outcome to a
 * ResponseHandler. Callers set the method, body, parameters, headers and callbacks with fluent
 * setters, then call enqueue. That runs this object on the network pool, where run builds the
 * request and enqueues it, and OkHttp calls back onResponse or onFailure. The object and array
 * callback setters wrap the handler so that the reply is parsed as JSON, optionally unwrapped by
 * dataKey, and, for objects, a returned version is stored. Parameters are collected by getParams;
 * GET and DELETE put them in the query string, and DELETE also builds a body from them.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.net.Uri;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.SharedPrefsStore;

import app.core.ThreadPools;
import app.http.UriSanitizer;
import app.util.DateUtil;
import app.util.LogUtil;
import app.util.AndroidUtils;

import auth2.HttpClientBuilder;

import okhttp3.MediaType;
import okhttp3.Request;

import favorite.ui.IntCheck;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import api.ResponseHandler;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okio.Buffer;

public class ApiRequest implements Runnable, Callback {

    /**
     * Shared by all instances; getClient creates it under the class lock.
     */
    protected static OkHttpClient httpClient;
    protected final Context context;
    protected boolean includePid = false;
    /**
     * Set by the JSON callback setters so that buildRequest adds an Accept: application/json
     * header.
     */
    protected boolean expectJson = false;
    protected String method = "POST";
    protected final Request.Builder requestBuilder = new Request.Builder();
    protected ResponseHandler responseHandler = null;
    protected final Uri baseUri;
    protected final AppInfoProvider event;
    private String contentType = null;
    private File bodyFile = null;
    private String bodyText = null;
    /**
     * Once set, by withJsonArray or by an earlier buildBody, buildBody returns it without
     * rebuilding.
     */
    private RequestBody body = null;
    private JSONObject jsonBody = null;
    private String dataKey;
    private String versionKey;
    private String versionFieldName = "version";
    /**
     * Read from preferences when withVersionKey is called, then sent as the versionFieldName
     * parameter.
     */
    private String storedVersion;
    /**
     * Preference key that receives the display time of the last successful response.
     */
    private String timestampKey;
    private Map<String, Object> params = new HashMap<String, Object>();

    /**
     * A parse error turns success false and passes a null array. Empty or null text passes a null
     * array with the original success flag. When dataKey is set, the whole text must be an object
     * that holds an array under that key.
     */
    private void handleArrayResponse(ArrayResponseCallback callback, boolean success, String responseText, boolean filtered) {
        JSONArray arrayResponse = null;
        if (AndroidUtils.hasText(responseText)) {
            try {
                if (AndroidUtils.hasText(dataKey)) {
                    JSONObject resp = new JSONObject(responseText);
                    arrayResponse = resp.getJSONArray(dataKey);
                } else {
                    arrayResponse = new JSONArray(responseText);
                }
            } catch (JSONException e) {
                LogUtil.logDebug("ApiRequest", "Error when parsing JSON Array: "
                        + e.getMessage() + " Response:" + responseText);
                success = false;
            }

        }
        callback.onResponse(success, this, arrayResponse);
    }

    /**
     * If dataKey holds a non-object value, getJSONObject throws, so success becomes false while
     * the outer object is still passed on; if the text is not an object, null is passed.
     */
    private void handleObjectResponse(ObjectResponseCallback callback, boolean success, String responseText, boolean filtered) {
        JSONObject jsonResponse = null;
        if (AndroidUtils.hasText(responseText)) {
            try {
                jsonResponse = new JSONObject(responseText);
                if (AndroidUtils.hasText(dataKey) && jsonResponse.has(dataKey)) {
                    jsonResponse = jsonResponse.getJSONObject(dataKey);
                }
                // Runs regardless of the HTTP success flag whenever the parsed object carries the
                // field, so the next withVersionKey call sends the new version.
                if (AndroidUtils.hasText(versionKey) && jsonResponse.has(versionFieldName)) {
                    try {
                        SharedPrefsStore.getDefault().putString(//
                                versionKey, jsonResponse.getString(versionFieldName));
                    } catch (JSONException e) {
                        LogUtil.logDebug("ApiRequest", "Error when parsing the new version: " + e.getMessage());
                        success = false;
                    }
                }
            } catch (JSONException e) {
                LogUtil.logDebug("ApiRequest", "Error when parsing JSON Object: "
                        + e.getMessage() + " Response:" + responseText);
                success = false;
            }
        }
        callback.onResponse(success, this, jsonResponse);
    }

    protected ApiRequest(Context c, String uri, AppInfoProvider event) {
        context = c;
        baseUri = Uri.parse(uri);
        this.event = event;
    }

    /**
     * Create an ApiRequest for the given endpoint
     */
    public static ApiRequest create(Context c, String endpoint) {
        // Resolves the AppInfoProvider from Product, which getClient and getParams later use for
        // app info and the pid.
        return new ApiRequest(c, endpoint, Product.getInstance().getComponent(AppInfoProvider.class));
    }

    private IntCheck statusHandler;

    public ApiRequest setStatusHandler(IntCheck handler) {
        this.statusHandler = handler;
        return this;
    }


    public ApiRequest withPid() {
        includePid = true;
        return this;
    }

    public ApiRequest withBodyText(String bodyText) {
        this.bodyText = bodyText;
        return this;
    }


    public ApiRequest withJsonContent() {
        contentType = "application/json";
        return this;
    }


    public ApiRequest withImageContent() {
        contentType = "image/png";
        return this;
    }


    public ApiRequest withResponseHandler(ResponseHandler callback) {
        responseHandler = callback;
        return this;
    }

    @SuppressWarnings("unchecked")
    public ApiRequest withParams(Map<String, ?> params) {
        // A content type set earlier, for example by withJsonContent, is kept, so the parameters
        // go into the JSON body instead of a form.
        if (contentType == null) {
            contentType = "application/x-www-form-urlencoded";
        }
        // The caller's map is cast and kept as is; getParams later writes the version and pid into
        // that same map.
        this.params = params == null ? new HashMap<>() : (Map<String, Object>) params;
        return this;
    }

    public ApiRequest withVersionKey(String key) {
        versionKey = key;
        storedVersion = SharedPrefsStore.getDefault().getString(versionKey, null);
        return this;
    }

    // Implement Callback for OkHttp 3
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int code = response.code();
        IntCheck intCheck = statusHandler;
        // A handler returning true consumes the response: it is closed and neither the timestamp
        // nor the ResponseHandler runs.
        if (intCheck != null && intCheck.check(code)) {
            response.close();
            return;
        }

        boolean success = response.isSuccessful();
        // The time is stored before the body is read, so it is recorded even if parsing the body
        // later fails.
        if (success && AndroidUtils.hasText(timestampKey)) {
            SharedPrefsStore.getDefault().putString(timestampKey, DateUtil.DateWrapper.now().toDisplayString());
        }
        String responseText = null;
        ResponseBody body = response.body();
        if (body != null) {
            try {
                // An IOException here propagates to OkHttp; an IllegalStateException is only
                // logged, leaving the text null.
                responseText = body.string();
            } catch (IllegalStateException e) {
                LogUtil.logVerbose("ApiRequest", UriSanitizer.toSafeString(baseUri) + ": " + e.getMessage());
            }
        }
        final ResponseHandler responseCallback = this.responseHandler;
        if (responseCallback != null) {
            responseCallback.handle(success, responseText, true);
        }
    }

    // Implement Callback for OkHttp 3
    @Override
    public void onFailure(Call call, IOException e) {
        // Network failures skip the status handler and report failure with no text.
        final ResponseHandler responseCallback = this.responseHandler;
        if (responseCallback != null) {
            responseCallback.handle(false, null, true);
        }
    }

    /**
     * Set the HTTP method to DELETE
     */
    public ApiRequest delete() {
        method = "DELETE";
        return this;
    }

    public ApiRequest get() {
        method = "GET";
        return this;
    }

    /**
     * Mutates the given object, so a JSON body passed to withJsonBody gains the parameters;
     * entries that put rejects are dropped.
     */
    protected final RequestBody mergeIntoJson(Map<String, Object> map, JSONObject json) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException ignore) {
            }
        }
        return RequestBody.create(json.toString(), HttpClientBuilder.JSON_MEDIA_TYPE);
    }

    /**
     * Construct an OkHttp form body containing string values from the {@link Map} of
     * {@code params}. If a mapped value is {@code null} the key-value pair will not be
     * contained in the body.
     *
     * @param params the query keys and values to set
     * @return the {@link RequestBody}
     */
    protected final RequestBody formBody(Map<String, Object> params) {
        // The result is multipart form data even when the content type field says
        // x-www-form-urlencoded; the boundary is carried in body.contentType().
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            builder.addFormDataPart(entry.getKey(), value.toString());
        }
        MultipartBody body = builder.build();

        // Serialised into a buffer and rebuilt as a string body with the same multipart type; if
        // writing fails, null is returned and buildRequest substitutes an empty body.
        Buffer buf = new Buffer();
        try {
            body.writeTo(buf);
        } catch (IOException e) {
            return null;
        }
        return RequestBody.create(buf.readUtf8(), body.contentType());
    }

    protected Request buildRequest() {
        if (expectJson) {
            requestBuilder.addHeader("Accept", "application/json");
        }

        // OkHttp needs a body for POST, PUT, PATCH and DELETE, so an empty one is used when
        // buildBody finds nothing; an unknown method throws, which execute reports as a failure.
        switch (method) {
            case "GET":
            case "HEAD":
                requestBuilder.method(method, null);
                break;
            case "POST":
            case "PUT":
            case "PATCH":
            case "DELETE":
                RequestBody requestBody = buildBody();
                if (requestBody == null) {
                    requestBody = RequestBody.create(new byte[0]);
                }
                requestBuilder.method(method, requestBody);
                break;
            default:
                throw new IllegalArgumentException("Unsupported HTTP method: " + method);
        }

        // Decorate the URL

        Uri target = buildUrl();

        return requestBuilder.url(target.toString()).build();
    }

    protected OkHttpClient getClient() {
        // The class-level lock makes concurrent first calls build a single client, configured from
        // the first caller's event and context and reused by all later requests.
        synchronized (ApiRequest.class) {
            if (httpClient == null) {
                httpClient = new HttpClientBuilder.Builder()//
                        .withDefaults()
                        .withAppInfo(event, true)
                        .withContext(context)
                        .build();
            }

            return httpClient;
        }
    }

    /**
     * Precedence: a prepared body, then JSON (jsonBody or a new object, plus parameters), then
     * form, then file, which needs a content type, then raw text. For example, withFile plus
     * withJsonContent sends only the parameters as JSON, and withParams plus withBodyText sends a
     * form because withParams sets the form type.
     */
    protected RequestBody buildBody() {
        Map<String, Object> params = getParams();
        if (body == null) {
            if ("application/json".equals(contentType)) {
                JSONObject json = jsonBody == null ? new JSONObject() : jsonBody;
                body = mergeIntoJson(params, json);
            } else if ("application/x-www-form-urlencoded".equals(contentType)) {
                body = formBody(params);
            } else if (bodyFile != null && contentType != null) {
                body = RequestBody.create(bodyFile, MediaType.parse(contentType));
            } else if (bodyText != null) {
                MediaType mediaType = contentType != null ? MediaType.parse(contentType) : null;
                body = RequestBody.create(bodyText, mediaType);
            }
        }
        // Falls back to a form body when no branch matched but parameters exist.
        if (body == null && !params.isEmpty()) {
            body = formBody(params);
        }
        return body;
    }

    /**
     * Writes into the shared parameter map each time it is called; for DELETE it runs twice, in
     * buildBody and buildUrl, overwriting the same keys.
     */
    protected Map<String, Object> getParams() {
        if (AndroidUtils.hasText(storedVersion)) {
            params.put(versionFieldName, storedVersion);
        }

        if (includePid) {
            // Creates a fresh app info on each call to read the pid.
            params.put("pid", event.createAppInfo().getPid());
        }
        return params;
    }

    public String getMethod() {
        return method;
    }

    public final void execute(OkHttpClient client) {
        try {
            // Any Throwable while building or enqueueing is logged with the URI sanitised and
            // reported to the handler as a failure.
            client.newCall(buildRequest()).enqueue(this);
        } catch (Throwable e) {
            LogUtil.logVerbose("ApiRequest", "Error creating request: " + UriSanitizer.toSafeString(baseUri));

            final ResponseHandler callback = this.responseHandler;
            if (callback != null) {
                callback.handle(false, null, true);
            }
        }
    }

    public void enqueue() {
        ThreadPools.getNetworkPool().executeRunnable(this);
    }

    /**
     * Build a URL for the request.
     * If the method is GET or DELETE, the parameters will be encoded and appended to the URL.
     *
     * @return the desired URL
     */
    public Uri buildUrl() {
        Uri.Builder uriBuilder = baseUri.buildUpon();

        if ("GET".equals(method) || "DELETE".equals(method)) {
            // Uses String.valueOf, so a null value becomes the text "null", unlike formBody, which
            // skips null values.
            for (Map.Entry<String, Object> entry : getParams().entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return uriBuilder.build();
    }

    @Override
    public final void run() {
        execute(getClient());
    }

    public interface ArrayResponseCallback {
        void onResponse(boolean success, ApiRequest req, JSONArray response);
    }

    public interface ObjectResponseCallback {
        void onResponse(boolean success, ApiRequest req, JSONObject response);
    }

    /**
     * Set the request body to the file contents. The {@code contentType} MUST
     * be set if using this approach.
     */
    public ApiRequest withFile(File file) {
        this.bodyFile = file;
        return this;
    }

    /**
     * Add a named header
     */
    public ApiRequest withHeader(String name, String value) {
        // addHeader appends, so repeated names are all sent.
        requestBuilder.addHeader(name, value);
        return this;
    }

    /**
     * Sets the Json body as array.
     *
     * @param array The JSONArray with the POST data
     */
    public ApiRequest withJsonArray(JSONArray array) {
        // Because body is then already set, buildBody ignores parameters, text and file for this
        // request.
        body = RequestBody.create(array.toString(), HttpClientBuilder.JSON_MEDIA_TYPE);
        return this;
    }

    /**
     * Set a prepared json body to use
     */
    public ApiRequest withJsonBody(JSONObject body) {
        // This object is mutated by mergeIntoJson when parameters are present.
        jsonBody = body;
        contentType = "application/json";
        return this;
    }

    public ApiRequest withArrayCallback(ArrayResponseCallback callback) {
        this.expectJson = true;
        // The handler ignores filtered; parsing runs on the OkHttp callback thread.
        responseHandler = (success, response, filtered) -> handleArrayResponse(callback, success, response, filtered);
        return this;
    }

    public ApiRequest withObjectCallback(ObjectResponseCallback callback) {
        this.expectJson = true;
        responseHandler = (success, response, filtered) -> handleObjectResponse(callback, success, response, filtered);
        return this;
    }

    /**
     * Used in onResponse, only after a successful status.
     */
    public ApiRequest withTimestampKey(String lastSyncKey) {
        this.timestampKey = lastSyncKey;
        return this;
    }
}
