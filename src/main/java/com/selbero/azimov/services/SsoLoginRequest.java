package com.selbero.azimov.services;

import com.selbero.azimov.model.ModelSetup;

import app.core.SyncPrefs;
import app.core.ThreadPools;

import com.pritelor.core.model.Product;

import common.PreferenceEditor;

import usermodel.ExternalAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login with an external provider token instead of a username and password. No username is set, so
 * none is remembered after success.
 */
public class SsoLoginRequest extends SyncLoginRequest {

    /**
     * The external provider id
     */
    private final String externalProviderId;

    /**
     * Private construction of login request
     *
     * @param externalProviderId the provider id
     * @param callback           callback
     */
    private SsoLoginRequest(String externalProviderId, SyncLoginCallback callback)
    {
        super(callback);
        this.externalProviderId = externalProviderId;
        PreferenceEditor pe = SyncPrefs.getExternalPrefs();

        // keep only the first external provider
        if (!pe.contains("external_provider_id")) {
            // Only the first provider id is kept. Later SSO logins never overwrite it.
            pe.putString("external_provider_id", externalProviderId);
        }
    }

    /**
     * Start the launch request for the given external provider
     */
    public static void startSsoLogin(String externalProviderId, SyncLoginCallback callback)
    {
        // There is no network check here, unlike startLogin.
        ThreadPools.getNetworkPool().executeRunnable(new SsoLoginRequest(externalProviderId, callback));
    }

    @Override
    protected Map<String, Object> buildParams()
    {
        Map<String, Object> params = new HashMap<>();

        // external input data
        String externalToken = Product.getInstance().getExternalToken();

        // baseUrl is set while the params are built, so the user data saved later is keyed by the
        // event title. With provider "p" and key "k", sso_id is "p:::k".
        this.baseUrl = ModelSetup.getEventTitleOrEmpty();
        params.put("sso_id", this.externalProviderId + ":::" + this.getSsoKey());
        params.put("sso_token", externalToken);
        params.put("pid", this.baseUrl);
        return params;
    }

    @Override
    protected List<usermodel.Account> createExtras()
    {
        List<usermodel.Account> extras = super.createExtras();

        // add extras
        PreferenceEditor pe = SyncPrefs.getExternalPrefs();
        String externalUserId = pe.getString("external_user_id", "");
        String externalToken = pe.getString("external_token", "");
        String externalRefreshToken = pe.getString("external_refresh_token", "");
        // Missing values become empty strings and an expiration of 0.
        long expiration = pe.getLong("external_token_expires", 0L);

        extras.add(new ExternalAccount(this.externalProviderId, externalUserId, externalToken, externalRefreshToken, expiration));
        return extras;
    }

    @Override
    protected void handleResult(boolean retry, String webServiceKey, int errorOrZero)
    {
        // The callback is called on the current thread. No dialog or analytics step runs, and
        // webServiceKey is ignored.
        this.callback.onResult(retry, errorOrZero);
    }

    /**
     * Finish the current login attempt without attempting to login
     */
    @Override
    protected void finishWithoutResult()
    {
        // Unlike the parent, this reports on the current thread.
        callback.onFailure();
    }

    /**
     * Get the single sign on key
     *
     * @return the key
     */
    protected String getSsoKey()
    {
        return Product.getInstance().getExternalUserId();
    }
}
