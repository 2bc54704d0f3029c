/*
 * Fills {:name:} placeholders in a URL or text with values for the current attendee, the product's
 * external credentials, stored sync preferences and app hosts. resolve runs buildReplacements,
 * which calls replaceIfPresent once per known placeholder, and then strips any placeholder still
 * left. A placeholder that has a value is replaced everywhere. One without a value is removed
 * together with the query parameter holding it, through removeParam.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.services.AttendeeService;

import app.core.SyncPrefs;
import app.config.AppConfig;
import com.pritelor.core.model.Product;

import java.util.Set;

import common.PreferenceEditor;

/**
 * Resolves template placeholders in URLs to the appropriate values.
 */

public class UrlTemplateResolver {

    /**
     * Finds the first query parameter whose decoded value equals the placeholder and cuts that
     * name=value pair out of the raw string, keeping ? and & consistent. Example: "a?x={:k:}&y=1"
     * with key "{:k:}" becomes "a?y=1".
     */
    private String removeParam(String url, String key) {
        Uri uri = Uri.parse(url);
        Set<String> params = uri.getQueryParameterNames();

        if (params != null && !params.isEmpty()) {

            for (String parameter : params) {

                String value = uri.getQueryParameter(parameter);

                if (value != null && value.equals(key)) {
                    // The three replacements cover the first parameter with others after it, any
                    // later parameter, and a lone parameter. For example, "a?x={:k:}" becomes "a".
                    url = url
                            .replace("?" + parameter + "=" + key + "&", "?")
                            .replace("&" + parameter + "=" + key, "")
                            .replace("?" + parameter + "=" + key, "");
                    break;
                }
            }
        }

        return url;
    }


    private String stripPlaceholders(String string) {
        // Removes any leftover marker such as {:z:}, {:a.b:} or {:a|b:}, but leaves the parameter
        // around it in place, so "?x={:z:}" becomes "?x=".
        return string.replaceAll("\\{:(\\w+[\\.\\|]?\\w*)+:\\}", "");
    }

    protected String buildReplacements(Context context, String stringWithPlaceholders) {

        // Names and emails are URL-encoded, so a space or "&" in them stays inside their parameter.
        //before replacing, try to resolve
        String auth_token_id = Product.getInstance().getExternalUserId();

        // -1 means no attendee id. That becomes null, so the {:user.Id:} parameter gets removed.
        long attendeeId = AttendeeService.getInstance().getAttendeeId();

        String uid = (attendeeId == -1) ? null : Long.toString(attendeeId);

        Attendee attendee = AttendeeService.getInstance().getAttendee();

        String rezolved = stringWithPlaceholders;

        PreferenceEditor prefs = SyncPrefs.getExternalPrefs();

        rezolved = replaceIfPresent(rezolved, "{:user.Id:}", uid);
        // attendee.name() is read only when an attendee exists. The picture URL below is inserted
        // without encoding.
        rezolved = replaceIfPresent(rezolved, "{:user.name:}", attendee == null ? null : Uri.encode(attendee.name()));
        rezolved = replaceIfPresent(rezolved, "{:user.picture_url:}", attendee == null ? null : attendee.getPictureUrl());

        // The username placeholder is handled only when this preference key exists. Otherwise
        // stripPlaceholders later leaves its parameter with an empty value.
        if (prefs.contains("Sync_username")) {
            rezolved = replaceIfPresent(rezolved, "{:user.user_name:}", Uri.encode(prefs.getString("Sync_username", "")));
        }

        rezolved = replaceIfPresent(rezolved, "{:user.original_serial:}", AttendeeService.getInstance().getAuthToken());

        String clientToken = Product.getInstance().getExternalToken();
        rezolved = replaceIfPresent(rezolved, "{:client_auth_token:}", clientToken);

        String clientUid = Product.getInstance().getExternalUserId();
        rezolved = replaceIfPresent(rezolved, "{:client_auth_user_id:}", clientUid);

        // Both of these placeholders receive the external user id read at the start, which is the
        // same value used for clientUid.
        rezolved = replaceIfPresent(rezolved, "{:auth.custom.sso_id:}", auth_token_id);
        rezolved = replaceIfPresent(rezolved, "{:auth.custom.access_token:}", auth_token_id);

        rezolved = replaceIfPresent(rezolved, "{:auth.custom.email:}", Uri.encode(SyncPrefs.getExternalPrefs().getString("external_user_profile_email", null)));
        rezolved = replaceIfPresent(rezolved, "{:auth.custom.sso_token:}", SyncPrefs.getExternalPrefs().getString("external_token", null));

        rezolved = replaceIfPresent(rezolved, "{:auth.custom.host:}", AppConfig.getHost());
        rezolved = replaceIfPresent(rezolved, "{:auth.custom.web_host:}", AppConfig.getWebHost());
        rezolved = replaceIfPresent(rezolved, "{:auth.custom.web_host_2:}", AppConfig.getWebHost2());
        // This is a second pass for {:user.Id:}. Any copy of the placeholder that arrived inside a
        // value inserted above is filled or removed here.
        rezolved = replaceIfPresent(rezolved, "{:user.Id:}", uid);
        rezolved = replaceIfPresent(rezolved, "{:user.rsvp_token:}", SyncPrefs.getUserData("rsvp_token"));

        //auth
        rezolved = replaceIfPresent(rezolved, "{:auth.eventbase.access_token:}", SyncPrefs.getTokenFor(ModelSetup.getEventTitleOrEmpty()));

        return rezolved;
    }

    /**
     * When AndroidUtils.hasText accepts the value, every occurrence is replaced. Otherwise
     * removeParam drops only the first query parameter holding the placeholder, and any other
     * copies are left for stripPlaceholders.
     */
    protected String replaceIfPresent(String targetString, String compareString, String replaceableObject) {

        if (targetString.contains(compareString)) {

            //it exists
            if (AndroidUtils.hasText(replaceableObject)) {

                targetString = targetString.replace(compareString, replaceableObject);

            } else {

                //the replacement is empty, remove the param
                targetString = removeParam(targetString, compareString);

            }
        }

        return targetString;
    }

    /**
     * This method will always return a sanitized url or text, as required.
     */
    final public String resolve(Context context, String stringWithTemplateValues) {
        // The order matters: stripping first would erase the placeholders before they could be
        // filled.
        return stripPlaceholders(buildReplacements(context, stringWithTemplateValues));
    }
}
