package com.selbero.azimov.services;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import app.ui.DialogLauncher;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.GlobalPrefs;
import com.selbero.azimov.model.ModelSetup;

import app.core.LoginEvent;
import app.core.SyncPrefs;
import app.core.ThreadPools;

import app.util.ApiSupport;
import app.util.AndroidUtils;
import app.util.LogUtil;

import app.product.core.ProductModule;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import app.res.StringRes;

import app.events2.AccessRestrictionUpdater;

import dialogs.ConfirmDialogFragment;

import toast.Analytics;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;

import metrics.MetricsComponent;

import push.tags.PushTagService;

import bus.EventBus;

import events.ShowDialogEvent;

import api.ApiEndpoint;

import usermodel.UserProfile;
import usermodel.ListItem;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login request
 */
public class SyncLoginRequest extends HttpRequest {

    /**
     * The context
     */
    protected final Context context;

    /**
     * Password
     */
    protected String password;

    /**
     * Username
     */
    protected String username;

    /**
     * Callback
     */
    protected SyncLoginCallback callback;

    /**
     * Loading dialog
     */
    private DialogFragment loadingDialog;

    /**
     * Construct the request
     *
     * @param callback callback for completing this request
     */
    public SyncLoginRequest(SyncLoginCallback callback)
    {
        // The context always comes from Controller.getAppContext(); the context argument of the
        // four-argument constructor is never stored.
        this.context = Controller.getAppContext();
        this.callback = callback;
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Track the session by updating the session info
     *
     * @param userDetails  the details of the logged in user
     * @param huc          the connection of the login request
     * @param singleSignOn true if this was a new login, false if this is just an update of an existing logged in session
     */
    private void updateUserSession(usermodel.UserState userDetails, HttpURLConnection huc, boolean singleSignOn)
    {
        // update session data
        MetricsComponent m4c = Product.getInstance().getComponent(MetricsComponent.class);
        // Session details are set even when userDetails is null, but the user id is only updated
        // for a non-null user.
        m4c.getSessionTracker().setUserDetails(userDetails);
        if (userDetails != null) {
            m4c.getUserTracker().setUserId(String.valueOf(userDetails.getId()));
        }

        // send analytics
        if (singleSignOn) {
            // The type stays "eventbase" unless some extension has a type other than "eb". One
            // such extension makes it "custom". Each extension's getType() must be non-null.
            String type = "eventbase";
            if (userDetails != null) {
                for (usermodel.Account ext : userDetails.getAccounts()) {
                    if (!ext.getType().equals("eb")) {
                        type = "custom";
                    }
                }
            }
            // The event is dispatched unchanged, since asLoginEvent returns its argument.
            m4c.getEventDispatcher().dispatch(new LoginEvent(type), SyncLoginRequest::asLoginEvent);
        }
    }

    /**
     * Make a user
     *
     * @param jsonUser the response
     * @return user
     */
    static UserProfile makeUser(JSONObject jsonUser)
    {
        try {

            // Callers get null when the JSON cannot be turned into a user, so they must accept a
            // null user.
            UserProfile user = new com.pritelor.core.user.JsonUser(jsonUser);

            return user;

        } catch (JSONException e) {
            LogUtil.logDebug(SyncLoginRequest.class.getSimpleName(), SyncLoginRequest.class.getSimpleName() + ".makeUser(): " + e.getMessage());
            return null;
        }

    }

    /**
     * Attempt to extract user roles from the response, these are used to identify pre-filters to access restrict
     * content fields
     *
     * @param jsonUser the JSON response
     * @return list of roles for the user
     */
    private static List<ListItem> makeRoles(JSONObject jsonUser)
    {
        try {
            // create roles
            List<ListItem> roles = new ArrayList<>();

            // enumerate role map
            JSONObject jsonRoleMap = jsonUser.getJSONObject("roles_map");
            // Each key of "roles_map" becomes a ListItem with its string value. For example
            // {"roles_map":{"a":"b"}} gives one ListItem("a", "b"). A missing map or a bad entry
            // returns an empty list, which drops any roles already read.
            Iterator iterator = jsonRoleMap.keys();
            while (iterator.hasNext()) {
                String code = (String) iterator.next();
                String value = jsonRoleMap.getString(code);
                roles.add(new ListItem(code, value));
            }

            return roles;

        } catch (JSONException e) {
            LogUtil.logDebug(SyncLoginRequest.class.getSimpleName(), SyncLoginRequest.class.getSimpleName() + ".makeRoles(): " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Start the login request
     *
     * @param context  the context
     * @param username user name
     * @param password password
     * @param callback callback
     */
    public static void startLogin(Context context, String username, String password, SyncLoginCallback callback)
    {
        // Without a network, onFailure is called at once on the caller's thread. No request is
        // queued and no main-thread hop is made.
        if (ApiSupport.isNetworkAvailable()) {
            ThreadPools.getNetworkPool().executeRunnable(new SyncLoginRequest(context, username, password, callback));
        } else {
            // no network available
            callback.onFailure();
        }

    }

    /**
     * Save api preferences that are tied to this login
     */
    private static void saveInternalPrefs(JSONObject jRoot, String szHost)
    {
        try {

            // "user", "profile" and "data" are all required. Every setter runs after the parsing,
            // so a missing object stores nothing at all.
            JSONObject jUser = jRoot.getJSONObject("user");
            JSONObject jProfile = jUser.getJSONObject("profile");
            JSONObject jData = jProfile.getJSONObject("data");

            // permissions
            String szPermissions = jRoot.optString("permissions");
            String szGameRole = jRoot.optString("game_role");

            boolean exists = jProfile.optBoolean("populated", false);
            // The user counts as opted out only when "profile_visible" is exactly "0". A missing
            // value defaults to "1", which means visible.
            boolean optout = jData.optString("profile_visible", "1").equals("0");
            // -1 is stored when "top_filter" is absent.
            int nTopFilter = jData.optInt("top_filter", -1);
            String qrCode = jData.optString("qr_code");
            String serialCode = jData.optString("original_serial");
            String szData = jData.toString();

            // single values
            SyncPrefs.setUserFullData(szHost, jUser.toString());
            SyncPrefs.setUserPermissions(szHost, szPermissions);
            SyncPrefs.setUserGameRole(szHost, szGameRole);
            SyncPrefs.setProfileExists(szHost, exists);
            SyncPrefs.setTopFilter(szHost, nTopFilter);
            SyncPrefs.setQrCode(szHost, qrCode);
            SyncPrefs.setOriginalSerial(szHost, serialCode);
            SyncPrefs.setSyncUserData(szHost, szData);

            // universal values
            SyncPrefs.setAttendeeListOptOut(optout);

        } catch (JSONException e) {
            LogUtil.logDebug(SyncLoginRequest.class.getSimpleName(), SyncLoginRequest.class.getSimpleName() + ".saveInternalPrefs(): " + e.getMessage());
        }
    }

    /**
     * Add the attendee push tags to the push service
     *
     * @param jRoot root JSON data
     */
    private static void addPushServiceTags(JSONObject jRoot)
    {
        // optional presentation
        ProductModule module = Product.getInstance().getComponent(ProductModule.class);
        PushTagService ps = module.getOptionalPresentation();
        // Without a push tag service, no tags are sent.
        if (ps == null) {
            return;
        }

        // generate tags
        try {
            JSONObject uaTagData = jRoot.optJSONObject("user");

            if (uaTagData != null) {
                JSONArray uaTagArray = uaTagData.optJSONArray("ua_tags");

                if (uaTagArray != null) {

                    // The set drops duplicate tags. A JSONException part way through the array
                    // means no tags are set at all.
                    HashSet<String> tags = new HashSet<>();

                    for (int i = 0; i < uaTagArray.length(); i++) {
                        tags.add(uaTagArray.getString(i));
                    }

                    ps.setTagValues("ua_tag", tags);
                }
            }
        } catch (JSONException e) {
            LogUtil.logDebug(SyncLoginRequest.class.getSimpleName(), SyncLoginRequest.class.getSimpleName() + ".addPushServiceTags(): " + e.getMessage());
        }
    }

    /**
     * Build HTTP request params
     *
     * @return the params
     */
    protected Map<String, Object> buildParams()
    {
        // Subclasses override this and replace the whole map. "pid" is the event title, or empty
        // when there is none.
        Map<String, Object> params = new HashMap<>(3);
        params.put("user", this.username);
        params.put("pass", this.password);
        // the user data saved later is keyed by the event title, as the attendee service reads it
        this.baseUrl = ModelSetup.getEventTitleOrEmpty();
        params.put("pid", this.baseUrl);
        return params;
    }

    /**
     * Can be overridden to add additional extras
     *
     * @return list for extension of user info
     */
    protected List<usermodel.Account> createExtras()
    {
        // A new mutable list is returned each time, and saveUserData appends to it. Overrides must
        // also return a list that accepts add().
        return new ArrayList<>();
    }

    /**
     * Report the login result with the default message
     */
    protected void onFailure(boolean retry)
    {
        // The flag is passed straight through as the success flag. A null message selects the
        // default text, and 0 means no error code.
        handleResult(retry, null, 0);
    }

    /**
     * Handle the result of performing a login
     *
     * @param retry       true if the login succeeded
     * @param user        message to show, or null for the default message
     * @param errorOrZero error code related to login error
     */
    protected void handleResult(boolean retry, String user, int errorOrZero)
    {
        // Everything runs on the main thread, where the dialog and UI work happen. Success sends
        // analytics, failure posts a confirm dialog, and the callback always runs last.
        AndroidUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                // loadingDialog is null when the request was built with the one-argument
                // constructor.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                String message = user;
                if (message == null) {
                    if (retry) {
                        message = context.getString(StringRes.login_success);
                    } else {
                        message = SemanticsStrings.getLoginErrorMessage();
                    }
                }
                if (retry) {
                    Analytics.builder().setMessage(message).show();
                } else {
                    Bundle bundle = new ConfirmDialogFragment.Builder().setMessage(message).setTitle(context.getString(StringRes.login_failed)).build();
                    ConfirmDialogFragment dialog = new ConfirmDialogFragment();
                    dialog.setArguments(bundle);
                    EventBus.post(new ShowDialogEvent(dialog, "alert"));
                }
                callback.onResult(retry, errorOrZero);
            }
        });
    }

    /**
     * Handle the result of a successful login
     *
     * @param success true if the login was a success
     * @param jRoot   the json response
     */
    protected void onLoginResult(boolean success, JSONObject jRoot)
    {
        // By default, a login result is reported through handleResult with the default message.
        // Subclasses can override this to act on jRoot.
        onFailure(success);
    }

    /**
     * Finish the current login attempt without attempting to login
     */
    protected void finishWithoutResult()
    {
        // This closes the loading dialog and reports onFailure on the main thread, with no message
        // shown to the user.
        AndroidUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                callback.onFailure();
            }
        });
    }

    /**
     * Save the user data in a JSON object
     *
     * @param jRoot the JSON root
     * @param host the host to associate with the user save
     */
    void saveUserData(JSONObject jRoot, String host, HttpURLConnection huc) throws JSONException {
        // newLogin must be read before any user data is stored, so it reflects the state before
        // this login. A null jRoot skips all storage, but the session key header is still read. A
        // missing "user.id" throws out of this method after the attendee group code has already
        // been stored.
        if (jRoot != null) {

            // determine if this is a new user or an update
            boolean newLogin = !com.selbero.azimov.services.AttendeeService.getInstance().isAuthenticated();

            // store the attendee group code
            Product.getInstance().getComponent(AppInfoProvider.class).setAttendeeGroupCode(jRoot.optString("attendee_group_code", ""));

            // save to database
            com.pritelor.core.user.UserSession userSession = Product.getInstance().getComponent(com.pritelor.core.user.UserSession.class);

            // user
            UserProfile user = SyncLoginRequest.makeUser(jRoot);

            // extensions
            List<usermodel.Account> extensions = createExtras();

            // The login extension is stamped with the current time in milliseconds.
            extensions.add(new com.pritelor.core.user.LoginExtension(jRoot, System.currentTimeMillis()));

            // roles
            List<ListItem> roles = SyncLoginRequest.makeRoles(jRoot);

            // get numeric user id
            long numId = jRoot.getJSONObject("user").getLong("id");

            // update if the user is already stored, otherwise insert
            if (userSession.getStateFor(numId) != null) {

                // A stored user is updated in place together with its extensions and roles.
                // Otherwise the full user is inserted in one call.
                userSession.setProfile(numId, user); // update user

                // replace/add extensions
                userSession.addAccounts(numId, host, extensions);

                // update roles
                userSession.updateItems(numId, host, roles);

            } else {

                // insert full user
                userSession.startSession(numId, host, user, roles, extensions);
            }

            // connect user to push tag service
            SyncLoginRequest.addPushServiceTags(jRoot);

            // store prefs for this host
            List<String> currentPermissions = SyncPrefs.getUserPermissions();
            // Permissions are read before and after saving, so that a change can trigger an access
            // restriction update.
            SyncLoginRequest.saveInternalPrefs(jRoot, host);
            List<String> updatedPermissions = SyncPrefs.getUserPermissions();

            // compare prefs changes
            if (AppConfig.isAccessRestrictionUserRolesEnabled() || !Objects.equals(currentPermissions, updatedPermissions)) {
                // The lists are compared by content, so this runs only when the permissions
                // actually changed; with user roles the check reads the roles just stored, so it
                // always runs.
                new AccessRestrictionUpdater().updateAccessRestrictions(true);
            }

            // update the session and dispatch the login event
            updateUserSession(userSession.getState(), huc, newLogin);
        }

        // read session key
        String szSessionKey = huc.getHeaderField("X-Session-Info");
        // A non-empty "X-Session-Info" header becomes the HMAC key. huc must therefore be non-null
        // even when jRoot is null.
        if (AndroidUtils.hasText(szSessionKey)) {
            ApiSupport.setHmacKey(szSessionKey);
        }
    }

    @Override
    protected void onResult(boolean success)
    {
        if (!success) {
            // Only a 401 shows the login-failed dialog. Other failures finish quietly through
            // finishWithoutResult.
            if (this.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                onFailure(false);
            } else {
                finishWithoutResult();
            }
        }
    }

    @Override
    protected void onSuccess(HttpURLConnection huc) throws IOException {
        JSONObject jRoot;
        String resText = this.getResponse();

        // A body that is already read and non-empty is treated as a failure message. Only an empty
        // one leads to reading and parsing the connection.
        if (TextUtils.isEmpty(resText)) {
            // is there a result
            resText = this.readResponse(huc);

            LogUtil.logDebug(SyncLoginRequest.class.getSimpleName(), resText);

            try {
                jRoot = new JSONObject(resText);

                // An "error_code" field marks a failed login even though the HTTP request
                // succeeded.
                if (jRoot.has("error_code")) {
                    // there was an error
                    int errorOrZero = jRoot.getInt("error_code");
                    handleResult(false, null, errorOrZero);
                } else {
                    // remember the user name
                    if (AndroidUtils.hasText(this.username)) {
                        // The username is only remembered when it is non-empty.
                        GlobalPrefs.getInstance().putString("Sync_username", this.username);
                    }
                    // User data is saved before onLoginResult, so callbacks see the stored
                    // session. baseUrl is the host the data is keyed by.
                    this.saveUserData(jRoot, this.baseUrl, huc);
                    onLoginResult(true, jRoot);
                }

            } catch (JSONException e) {
                LogUtil.logDebug(SyncLoginRequest.class.getSimpleName(), "onRead: " + e.getMessage());
                // A JSONException from saveUserData also lands here, possibly after part of the
                // data was stored.
                this.onFailure(false);
            }
            return;
        }

        // try and read message
        try {
            // The "message" field is logged when present. Otherwise the raw text is logged.
            LogUtil.logInfo(SyncLoginRequest.class.getSimpleName(), "failed=" + new JSONObject(resText).getString("message"));
        } catch (JSONException e) {
            LogUtil.logDebug(SyncLoginRequest.class.getSimpleName(), "Sync.LoginRequest(): " + e.getMessage());
            LogUtil.logInfo(SyncLoginRequest.class.getSimpleName(), "failed=" + resText);
        }

        // notify callback
        this.onFailure(false);
    }

    @Override
    protected boolean addDefaultHeaders(HttpURLConnection huc) throws IOException
    {
        super.addDefaultHeaders(huc);
        huc.setRequestProperty("Content-Type", "application/json");
        return false;
    }

    @Override
    protected Object buildRequestBody() throws IOException
    {
        Map<String, Object> params = this.buildParams();

        // add notification id if we have one
        ProductModule mod = Product.getInstance().getComponent(ProductModule.class);
        // The registration token is sent under the name the notification module gives. A null
        // token is left out.
        if (mod != null) {
            String registrationToken = mod.getNotificationModule().getTitle();
            if (registrationToken != null) {
                params.put(mod.getNotificationModule().getSummary(), registrationToken);
            }
        }

        JSONObject jText = new JSONObject();
        try {
            // A failing put stops the copy, and the body is sent with only the entries copied so
            // far.
            for (Map.Entry<String, Object> e : params.entrySet()) {
                jText.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            LogUtil.logDebugOrError("SyncLoginRequest", "onWrite", e);
        }

        return jText.toString();
    }

    @Override
    public String buildUrl()
    {
        return ApiEndpoint.live_authenticate.getUrl();
    }

    /**
     * Create a login request for the given credentials
     *
     * @param context  the context (not used)
     * @param username user name
     * @param password password
     * @param callback callback
     */
    public SyncLoginRequest(Context context, String username, String password, SyncLoginCallback callback)
    {
        // The context argument is ignored. Only this constructor creates a loading dialog.
        this(callback);
        this.username = username;
        this.password = password;
        loadingDialog = DialogLauncher.createLoadingDialog();
    }

    /**
     * Passes the login event on unchanged
     */
    private static LoginEvent asLoginEvent(LoginEvent event)
    {
        // This identity mapping is passed to dispatch, so the event goes out as built.
        return event;
    }

    /**
     * Login callback
     */
    public interface SyncLoginCallback {

        /**
         * Callback for the success or failure of the login call
         *
         * @param success
         */
        void onResult(boolean success, int errorCode);

        /**
         * Tell the listener there is no result
         */
        void onFailure();
    }
}
