/*
 * Thin reader over AppConfig: it builds a password reset URL from a format template, returns two
 * strings and two flags, and checks whether the strings are present.
 */
package app.core;

import android.net.Uri;
import android.text.TextUtils;

import app.config.AppConfig;

public class ConfigAccess
{
    public String buildPasswordResetUrl(String email)
    {
        String url = AppConfig.favoriteSyncForgotPassword();

        // When the config gives no template, a fixed one with a single %s slot is used. Uri.encode
        // escapes the email before String.format inserts it, so "a b@x" becomes "a%20b%40x".
        if (url == null)
        {
            url = "https://passwordreset.example/?pid=%s";
        }
        return String.format(url, Uri.encode(email));
    }

    public String getToken()
    {
        return AppConfig.favoriteSyncNewAccount();
    }

    public String getSessionId()
    {
        return AppConfig.favoriteSyncEmailSupport();
    }

    public boolean isLiveMode()
    {
        return AppConfig.isPasswordRecoveryEnabled();
    }

    public boolean isSecureMode()
    {
        return AppConfig.isPasswordlessLoginEnabled();
    }

    public boolean hasToken()
    {
        // False for both null and empty; hasSessionId below checks only for null, so an empty
        // string counts as present there.
        return !TextUtils.isEmpty(getToken());
    }

    public boolean hasSessionId()
    {
        return getSessionId() != null;
    }
}
