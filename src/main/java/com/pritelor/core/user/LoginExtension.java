package com.pritelor.core.user;

import org.json.JSONObject;

/**
 * The sync account that a login response gives: the user id and the tokens of the response,
 * expiring "expires_in" seconds after the login time.
 */
public class LoginExtension extends SyncTokenAccount {
    public LoginExtension(JSONObject response, long loginTime) {
        super(response.optJSONObject("user") != null ? response.optJSONObject("user").optLong("id", -1L) : -1L,
                response.optString("token", ""),
                response.optString("refresh_token", ""),
                response.has("expires_in") ? loginTime + response.optLong("expires_in") * 1000L : 0L);
    }
}
