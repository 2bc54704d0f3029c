package com.selbero.azimov.services;

import android.text.TextUtils;

import app.core.SyncPrefs;
import app.core.ThreadPools;

import app.util.LogUtil;

import app.product.core.ProductModule;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.ModelSetup;

import prefs.RefreshTokenCallback;

import api.ApiEndpoint;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sync refresh token request
 */
public class SyncRefreshTokenRequest extends HttpRequest {

    /**
     * The callback
     */
    private final RefreshTokenCallback callback;

    /**
     * Public construction of refresh token request
     *
     * @param callback callback
     */
    public SyncRefreshTokenRequest(RefreshTokenCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Start the token refresh process
     *
     * @param callback callback
     */
    public static void startRefresh(RefreshTokenCallback callback)
    {
        ThreadPools.getNetworkPool().executeRunnable(new SyncRefreshTokenRequest(callback));
    }

    @Override
    protected void onResult(boolean success)
    {
        if (!success) {
            // Failures report the HTTP status code. The JSON paths below report 0 instead.
            notifyCallback(false, getStatusCode());
        }
    }

    /**
     * Notify the callback
     *
     * @param success success or failure
     */
    protected void notifyCallback(boolean success, int code)
    {
        // A null callback is allowed, and results are then dropped.
        if (this.callback != null) {
            this.callback.onResult(success, code);
        }
    }

    @Override
    protected void onSuccess(HttpURLConnection huc) throws IOException {
        String resText = getResponse();

        JSONObject jRoot;
        // As in SyncLoginRequest, a body that is already read and non-empty is treated as a
        // failure message.
        if (TextUtils.isEmpty(resText)) {
            // is there a result
            resText = readResponse(huc);
            try {
                jRoot = new JSONObject(resText);

                // save the refreshed login data
                SyncLoginRequest lr = new SyncLoginRequest(new SyncLoginRequest.SyncLoginCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode) {}

                    @Override
                    public void onFailure() {}
                });
                // This stores the user, roles, prefs and session key exactly as a login does. It
                // dispatches a login event only when no user was authenticated before.
                lr.saveUserData(jRoot, this.baseUrl, huc);

                // 0 marks success, with no error code.
                notifyCallback(true, 0);

            } catch (JSONException e) {
                LogUtil.logDebugOrError("SyncRefreshTokenRequest", "onRead", e);
                // Parse failures report 0, not an HTTP status.
                this.notifyCallback(false, 0);
            }
            return;
        }

        // try and read message
        try {
            LogUtil.logDebug("SyncRefreshTokenRequest", "failed=" + new JSONObject(resText).getString("message"));
        } catch (JSONException e) {
            LogUtil.logDebug("SyncRefreshTokenRequest", "failed=" + resText);
        }

        // notify callback
        this.notifyCallback(false, 0);
    }

    @Override
    protected boolean addDefaultHeaders(HttpURLConnection huc) throws IOException
    {
        super.addDefaultHeaders(huc);

        // auth token
        String szToken = SyncPrefs.getTokenFor(this.baseUrl);
        // The stored token for this host is sent in the "Authorization-Token" header.
        huc.setRequestProperty("Content-Type", "application/json");
        huc.setRequestProperty("Authorization-Token", szToken);
        return false;
    }

    @Override
    protected Object buildRequestBody() throws IOException {

        Map<String, Object> params = new HashMap<>(2);
        // Both the refresh token and the current token are looked up by baseUrl: the event's
        // key, under which they were stored, as the login requests key them.
        this.baseUrl = ModelSetup.getEventTitleOrEmpty();
        params.put("refresh", SyncPrefs.getRefreshToken(this.baseUrl));
        params.put("token", SyncPrefs.getTokenFor(this.baseUrl));

        // add notification id if we have one
        ProductModule mod = Product.getInstance().getComponent(ProductModule.class);

        if (mod != null) {
            String registrationToken = mod.getNotificationModule().getTitle();
            if (registrationToken != null) {
                params.put(mod.getNotificationModule().getSummary(), registrationToken);
            }
        }

        // The map is returned as is, unlike the JSON string that SyncLoginRequest builds.
        return params;
    }

    @Override
    public String buildUrl()
    {
        // The token refresh uses the same endpoint as login.
        return ApiEndpoint.live_authenticate.getUrl();
    }
}
