package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.ApiEndpoint;

import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.SharedPrefsStore;

import common.PreferenceEditor;
import common.ResultCallback;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import app.core.ActionClickListener;
import app.core.ConfigAccess;
import app.core.EbApiRequest;
import app.core.SyncPrefs;

import app.fragments.ScanCodeFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import res.FbLayoutIds;
import res.FbResourceIds;
import res.ids;

import toast.Analytics;
import toast.ToastBuilder;

import app.ui.DialogLauncher;

import app.util.AndroidUtils;
import app.util.ApiSupport;
import app.util.FeatureToggle;

/**
 * Implementation of AttendeeService that logs the user in with a username
 * and password and stores the credentials for automatic login.
 */
public class SyncLoginFragment extends AttendeeService {

    protected static boolean submitted = false;

    protected ResultCallback callback;

    /**
     * Shows login dialog
     *
     * @param activity activity
     */
    private static void showLoginDialog(final FragmentActivity activity) {
        submitted = false;
        final LoginDialogFragment df = new LoginDialogFragment();
        df.present(activity.getSupportFragmentManager(), "login");
    }

    private static void dismissDialog(final DialogFragment df,
            final FragmentActivity activity) {
        if (df.isAdded() && !activity.isFinishing()) {
            df.dismiss();
        }
    }

    private static void finishLogin(final DialogFragment df,
            final FragmentActivity activity,
            final ResultCallback callback,
            final Boolean result) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog(df, activity);
            }
        });

        callback.onResult(result);
    }

    @Override
    protected void fetchAttendees(final Activity activity, final ResultCallback callback) {
        Map<String, String> filters = Collections.emptyMap();
        this.createAttendeeFilter(activity, callback).onParams(filters);
    }

    /**
     * Runs the given login option
     *
     * @param activity fragment activity
     * @param option option to run
     */
    protected void runOption(final FragmentActivity activity, final LoginOption option) {
        option.execute(activity);
    }

    /**
     * Builds the list of options offered in the login dialog.
     *
     * @return List of possible options
     */
    protected List<LoginOption> buildLoginOptions() {
        List<LoginOption> options = new ArrayList<LoginOption>();

        ConfigAccess config = new ConfigAccess();
        if (config.isLiveMode()) {
            LoginOption forgotPass = new LoginOption(SemanticsStrings.loginDialogForgotPasswordText(),
                    config.buildPasswordResetUrl(accountKey));
            forgotPass.setUseAlternate(AppConfig.isPasswordRecoveryOpenExternal());

            options.add(forgotPass);
        }

        if (config.hasSessionId()) {
            options.add(new WebLoginOption(SemanticsStrings.loginDialogSupportText(),
                    config.getSessionId()));
        }

        if (config.hasToken()) {
            LoginOption signUp = new LoginOption(SemanticsStrings.loginDialogSignUpText(),
                    config.getToken());
            signUp.setUseAlternate(AppConfig.isSignupOpenExternal());

            options.add(signUp);
        }

        // Add the option to login with a magic link
        if (config.isSecureMode()) {
            options.add(new EmailLoginOption(SemanticsStrings.accountHelpActionPasswordlessLoginButton(),
                    null));
        }

        return options;
    }

    /**
     * Helper class encapsulating a login option to display and the
     * target it acts on
     */
    protected static class LoginOption {
        protected final String label, target;
        private boolean useAlternate;

        public LoginOption(final String label, final String target) {
            this.label = label;
            this.target = target;
        }

        /**
         * Executes the action to take for this option. The default implementation
         * opens an URL. Subclasses can override this with any behaviour that is appropriate
         *
         * @param activity fragment activity
         */
        public void execute(final FragmentActivity activity) {
            AndroidUtils.WebLinkOpener opener = AndroidUtils.WebLinkOpener.forUrl(activity, this.target);
            if (this.useAlternate) {
                opener.forceExternal();
            }
            else {
                opener.enableDialog();
            }
            opener.enableFullScreen().open();
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * Tell the option if it is to use the 'alternate' method of accessing
         * this option.
         *
         * @param useAlternate  boolean if alternate access should be used
         */
        public void setUseAlternate(final boolean useAlternate) {
            this.useAlternate = useAlternate;
        }
    }

    /**
     * Login option that opens up an email agent to send a support
     * email.
     */
    protected static class WebLoginOption extends LoginOption {
        public WebLoginOption(String label, String target) {
            super(label, target);
        }

        @Override
        public void execute(final FragmentActivity activity) {
            // Use the send email utility
            AndroidUtils.sendEmail(activity, new String[] {
                    this.target
            }, null, null, null, null);
        }
    }

    /**
     * Login option that sends a magic link using email.
     */
    protected static class EmailLoginOption extends LoginOption {
        public EmailLoginOption(String label, String target) {
            super(label, target);
        }

        /**
         * Once the email address has been entered, trigger the request to send the email
         *
         * @param alertViewRef reference to the view holding the entered email
         * @param dialog dialog that was clicked
         * @param which which button was pressed
         */
        private void onEmailEntered(final WeakReference<View> alertViewRef,
                final DialogInterface dialog,
                final int which) {
            View alertView = alertViewRef.get();

            // Get the value in the dialog and request the link
            if (DialogInterface.BUTTON_POSITIVE == which && alertView != null) {
                EditText emailText = alertView.findViewById(ids.view_id_login_email_entry);
                if (emailText != null) {
                    this.requestMagicLink(emailText.getText().toString());
                }
            }

            dialog.dismiss();
        }

        /**
         * Once the email has been sent, show the relevant success or acknowledge a failure
         *
         * @param progressDialog reference to the progress dialog
         * @param result boolean request result
         * @param request ApiRequest request object
         * @param responseObject JSONObject response
         */
        private static void onMagicLinkResponse(final DialogFragment progressDialog,
                final boolean result,
                final ApiRequest request,
                final JSONObject responseObject) {
            // Always hide the progress
            if (progressDialog.isAdded()) {
                progressDialog.dismiss();
            }

            // Build the toast based on the result
            ToastBuilder toaster = Analytics.builder()
                    .setDuration(ToastBuilder.ToastDuration.LONG);
            if (result) {
                toaster.setMessage(SemanticsStrings.accountHelpActionPasswordlessLoginSent());
            }
            else {
                toaster.setMessage(FbResourceIds.string_global_sendingError);
            }

            toaster.show();
        }

        /**
         * Request the magic link email to be sent
         *
         * @param emailToSendTo String email to send to
         */
        private void requestMagicLink(final String emailToSendTo) {
            // Store the email to be used later as well
            SyncPrefs.getUserPrefs().putString("Sync_passwordless_email", emailToSendTo);

            // Create the request to send the request
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("email", emailToSendTo);

            final DialogFragment progressDialog = DialogLauncher.createLoadingDialog();

            EbApiRequest.create(ApiEndpoint.magic_link)
                    .withParams(params)
                    .withJsonContent()
                    .withObjectCallback(new ApiRequest.ObjectResponseCallback() {
                        @Override
                        public void onResponse(boolean result,
                                ApiRequest request,
                                JSONObject responseObject) {
                            onMagicLinkResponse(progressDialog, result, request, responseObject);
                        }
                    }).enqueue();
        }

        @Override
        public void execute(final FragmentActivity activity) {
            // Create the view that accepts the email address for the passwordless link
            View view = LayoutInflater.from(activity).inflate(FbLayoutIds.alert_dialog_email_entry, null);
            final WeakReference<View> viewRef = new WeakReference<View>(view);

            // Generate the dialog click listener here
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onEmailEntered(viewRef, dialog, which);
                }
            };

            new AlertDialog.Builder(activity)
                    .setTitle(FbResourceIds.string_global_emailNotRegisteredFatal)
                    .setView(view)
                    .setNegativeButton(FbResourceIds.string_global_cancel, dialogClickListener)
                    .setPositiveButton(FbResourceIds.globalUI_sendLink, dialogClickListener)
                    .show();
        }
    }

    /**
     * Raises the options dialog
     */
    private void showOptionsDialog(final FragmentActivity activity,
            final List<LoginOption> options) {
        final AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle(FbResourceIds.string_global_selectAnOption);

        final List<CharSequence> optionsList = new ArrayList<CharSequence>(3);
        for (final LoginOption option : options) {
            optionsList.add(option.getLabel());
        }

        ab.setItems(optionsList.toArray(new String[optionsList.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                onOptionSelected(options, activity, dialog, which);
            }
        });
        ab.setNegativeButton(FbResourceIds.string_global_cancel, null);

        ab.create().show();
    }

    private void onOptionSelected(final List<LoginOption> options,
            final FragmentActivity activity,
            final DialogInterface dialog,
            final int which) {
        final LoginOption option = options.get(which);

        runOption(activity, option);
    }

    @Override
    public void onSessionCleared() {
        final PreferenceEditor e = SyncPrefs.getExternalPrefs();
        e.remove("Sync_username");
        e.remove("Sync_password");
    }

    /**
     * Dialog wrapper that shows the login dialog
     */
    public static class LoginDialogFragment extends DialogFragment {
        View view;

        /**
         * Once the login attempt completes, either dismiss the login dialog
         * (on success) and relay the result back to the callback
         *
         * @param fragment fragment containing the login code
         * @param result login result
         */
        private void onLoginResult(final SyncLoginFragment fragment, final Boolean result) {
            if (result != null && result) {
                this.dismiss();
            }

            final ResultCallback callback = fragment.getCallback();
            if (callback != null) {
                callback.onResult(result);
            }
        }

        /**
         * Callback invoked when the dialog is cancelled
         *
         * @param fragment fragment containing the login code
         * @param dialog dialog being cancelled
         */
        private static void onCancelled(final SyncLoginFragment fragment,
                final DialogInterface dialog) {
            fragment.getCallback().onResult(null);
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return super.onCreateDialog(savedInstanceState);
            }

            final SyncLoginFragment loginFragment = (SyncLoginFragment) AttendeeService.getInstance();
            view = loginFragment.createContentView(LayoutInflater.from(activity), null);

            final Context context;
            if (activity instanceof AppCompatActivity) {
                ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
                if (bar != null) {
                    context  = bar.getThemedContext();
                }
                else {
                    context  = activity;
                }
            }
            else {
                context  = activity;
            }

            loginFragment.setupViews(activity, view,
                    new ResultCallback() {
                        @Override
                        public void onResult(final Boolean result) {
                            onLoginResult(loginFragment, result);
                        }
                    });

            final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(true).setView(
                    view).create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelled(loginFragment, dialog);
                }
            });

            return dialog;
        }

        /**
         * Presents the fragment...
         *
         * @param fm fragment manager
         * @param tag tag with which to add the dialog
         */
        public void present(FragmentManager fm, String tag) {
            // Add the dialog through a transaction instead of show()
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            SharedPrefsStore.getDefault().remove("pref_scanner_code");

            // On dismiss, make sure the login is correctly marked as failed if
            // it was never submitted
            if (!submitted) {
                final SyncLoginFragment loginFragment = (SyncLoginFragment) AttendeeService.getInstance();
                final ResultCallback callback = loginFragment.getCallback();
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            final SyncLoginFragment loginFragment = (SyncLoginFragment) AttendeeService.getInstance();
            loginFragment.fillScannerCode(view);

            // Close the login view if the user is already authenticated
            if (loginFragment.isAuthenticated()) {
                this.dismiss();
            }
        }
    }

    /**
     * Creates the content view to show in the login dialog.
     *
     * @param inflater inflater instance
     * @param parent parent used for the layout parameters
     * @return View instance of the login view
     */
    public View createContentView(final LayoutInflater inflater, final ViewGroup parent) {
        View view = inflater.inflate(FbLayoutIds.view_login_fragment, parent, false);
        return view;
    }

    /**
     * Retrieve the callback used by the service
     *
     * @return ResultCallback instance
     */
    public ResultCallback getCallback() {
        return this.callback;
    }

    /**
     * Authenticates a user, passing the result back to the callback
     * once complete.
     *
     * @param context context
     * @param username username
     * @param password password
     * @param callback callback encapsulating the boolean result of the
     *                 authentication
     */
    protected void authenticate(final Context context,
            final String username,
            final String password,
            final ResultCallback callback) {
        SyncLoginRequest.startLogin(context,
                username,
                password,
                new SyncLoginRequest.SyncLoginCallback() {
                    @Override
                    public void onResult(boolean result, int errorCode) {
                        if (result) {
                            saveCredentials(username, password);
                        }

                        callback.onResult(Boolean.valueOf(result));
                    }

                    @Override
                    public void onFailure() {
                        Analytics.builder()
                                .setMessage(SemanticsStrings.loginErrorGenericMessage())
                                .setDuration(ToastBuilder.ToastDuration.LONG).show();

                        callback.onResult(Boolean.FALSE);
                    }
                });
    }

    /**
     * Sets up the views of the login form.
     *
     * @param activity activity
     * @param view view encapsulating the login form
     * @param callback callback to fire after the authentication request
     */
    public void setupViews(final FragmentActivity activity,
            final View view,
            final ResultCallback callback) {
        // Title
        TextView label = view.findViewById(ids.view_id_login_label);
        label.setText(SemanticsStrings.loginTitle());

        // Try to get the text fields
        TextInputLayout usernameEntry = view.findViewById(ids.view_id_login_username);
        TextInputLayout passwordEntry = view.findViewById(ids.view_id_login_password);
        final EditText usernameText = usernameEntry.getEditText();
        final EditText passwordText = passwordEntry.getEditText();

        // Fill in the fields
        if (FeatureToggle.isEnabled()) {
            String username = Controller.getAppContext().getString(FbResourceIds.enterprise_tooling_username);
            String password = Controller.getAppContext().getString(FbResourceIds.enterprise_tooling_password);

            if (usernameText != null && AndroidUtils.hasText(username)) {
                usernameText.setText(username);
            }
            if (passwordText != null && AndroidUtils.hasText(password)) {
                passwordText.setText(password);
            }
        }

        // Determine if the password is to be shown
        if (passwordText != null) {
            if (AppConfig.isShowPasswordInputText()) {
                passwordText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            else {
                passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v,
                        int actionId,
                        KeyEvent event) {
                    return handleEditorAction(activity, view, usernameEntry, passwordEntry, callback, v, actionId, event);
                }
            });
        }

        // Hint's
        usernameEntry.setHint(SemanticsStrings.loginHintUsername());
        passwordEntry.setHint(SemanticsStrings.loginHintPassword());

        // Options
        final Button options = view.findViewById(ids.view_id_login_options);
        final List<LoginOption> loginOptions = this.buildLoginOptions();
        if (loginOptions.size() > 1) {
            options.setText(SemanticsStrings.loginDialogAccountHelpText().toUpperCase());
            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onLoginOptionsClick(activity, loginOptions, v);
                }
            });
        }
        else if (loginOptions.size() == 1) {
            final LoginOption loginOption = loginOptions.get(0);
            options.setText(loginOption.getLabel().toUpperCase());
            options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onSingleOptionClick(activity, loginOption, v);
                }
            });
        }
        else {
            options.setVisibility(View.GONE);
        }

        // Continue
        final Button doContinue = view.findViewById(ids.login_button_view_id);
        doContinue.setOnClickListener(new ActionClickListener(this, activity, view, usernameEntry, passwordEntry, callback));

        // Fill in any scanned code
        this.fillScannerCode(view);

        // Scanner button
        final Button scanner = view.findViewById(ids.view_id_login_scanner);
        if (AppConfig.isLoginScannerEnabled() || AppConfig.isLoginScannerScanPassword()) {
            scanner.setText(SemanticsStrings.loginMethodScanner());
            scanner.setVisibility(View.VISIBLE);
            scanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showFullScreenLogin(activity, v);
                }
            });
        }
        else {
            scanner.setVisibility(View.GONE);
        }

        // Resize the buttons (horizontal layout) if there are no options
        if (options.getVisibility() == View.GONE) {
            final LinearLayout buttons = view.findViewById(ids.login_buttons_view_id);

            ViewGroup.LayoutParams scannerParams = scanner.getLayoutParams();
            scannerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            scannerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            scanner.setLayoutParams(scannerParams);

            ViewGroup.LayoutParams cont = doContinue.getLayoutParams();
            cont.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            cont.height = ViewGroup.LayoutParams.MATCH_PARENT;
            doContinue.setLayoutParams(cont);

            buttons.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    private boolean handleEditorAction(final FragmentActivity activity,
            final View view,
            final TextInputLayout usernameEntry,
            final TextInputLayout passwordEntry,
            final ResultCallback callback,
            final TextView v,
            int actionId,
            KeyEvent event) {
        // If it's the Go action or the enter key, do the login
        if (actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Mark this has been submitted
            submitted = true;

            submitLogin(activity, view, usernameEntry, passwordEntry, callback);
        }

        return false;
    }

    private void onLoginOptionsClick(final FragmentActivity activity,
            final List<LoginOption> loginOptions,
            final View v) {
        showOptionsDialog(activity, loginOptions);
    }

    private void onSingleOptionClick(final FragmentActivity activity,
            final LoginOption loginOption,
            final View v) {
        runOption(activity, loginOption);
    }

    /**
     * Login button click handler - gets the username and password to use
     * in the login request
     *
     * @param v
     */
    private void continueLogin(final FragmentActivity activity,
            final View view,
            final TextInputLayout usernameEntry,
            final TextInputLayout passwordEntry,
            final ResultCallback callback,
            final View v) {
        // Mark this has been submitted
        submitted = true;

        // Submit the login
        submitLogin(activity, view, usernameEntry, passwordEntry, callback);
    }

    /**
     * Entry point for the continue button's click listener
     */
    public static void performContinue(final SyncLoginFragment fragment,
            final FragmentActivity activity,
            final View view,
            final TextInputLayout usernameEntry,
            final TextInputLayout passwordEntry,
            final ResultCallback callback,
            final View v) {
        fragment.continueLogin(activity, view, usernameEntry, passwordEntry, callback, v);
    }

    /**
     * Shows the full secure mode dialog
     *
     * @param v
     */
    private static void showFullScreenLogin(final FragmentActivity activity,
            final View v) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("login");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment df = new ScanCodeFragment();
        df.setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        df.show(ft, "login");
    }

    /**
     * Reads the trimmed text of the given text input view, or an empty
     * string if there is none
     *
     * @param layoutView the base view
     * @param text the text input view
     * @return String text
     */
    protected String readTextFromLayout(final View layoutView,
            final EditText text) {
        return text == null
                ? ""
                : text.getText().toString().trim();
    }

    /**
     * Reads the trimmed text of the given text input view, or an empty
     * string if there is none
     *
     * @param text the text input view
     * @return String text
     */
    protected String readText(final EditText text) {
        return text == null
                ? ""
                : text.getText().toString().trim();

    }

    protected boolean validateInputs(final View baseView,
            final TextInputLayout usernameEntry,
            final TextInputLayout passwordEntry,
            final String username,
            final String password) {
        boolean valid = true;

        usernameEntry.setErrorEnabled(false);
        passwordEntry.setErrorEnabled(false);

        // Check the username entry
        if (TextUtils.isEmpty(username)) {
            usernameEntry.setError(SemanticsStrings.loginErrorMandatoryUsername());
            valid = false;
        }

        // Check the password entry
        if (TextUtils.isEmpty(password)) {
            passwordEntry.setError(SemanticsStrings.loginErrorMandatoryPassword());
            valid = false;
        }

        return valid;
    }

    /**
     * Reads and validates the entered credentials, then authenticates the user
     *
     * @param activity activity
     * @param view login view
     * @param usernameEntry username input layout
     * @param passwordEntry password input layout
     * @param callback callback to fire after the authentication request
     */
    protected void submitLogin(final FragmentActivity activity,
            final View view,
            final TextInputLayout usernameEntry,
            final TextInputLayout passwordEntry,
            final ResultCallback callback) {
        // Check for network
        if (!ApiSupport.requireNetwork()) {
            return;
        }

        // Get valid field values
        final String username = this.readTextFromLayout(view, usernameEntry.getEditText());
        final String password = this.readText(passwordEntry.getEditText());

        // Validate the entries
        if (this.validateInputs(view,
                usernameEntry,
                passwordEntry,
                username,
                password)) {
            final DialogFragment progress = DialogLauncher.createMessageDialog(activity.getString(FbResourceIds.string_global_login),
                    0);

            progress.show(activity.getSupportFragmentManager(), null);

            this.authenticate(activity,
                    username,
                    password,
                    new ResultCallback() {
                        @Override
                        public void onResult(final Boolean result) {
                            finishLogin(progress, activity, callback, result);
                        }
                    });
        }
        else {
            // Mark as not logged in
            submitted = false;
        }
    }

    /**
     * Fills a stored scanner code into the password or username field
     *
     * @param view root view for applying the code
     */
    protected void fillScannerCode(final View view) {
        if (AppConfig.isLoginScannerEnabled() || AppConfig.isLoginScannerScanPassword()) {
            final String s = SharedPrefsStore.getDefault().getString("pref_scanner_code", "");

            TextInputLayout passwordEntry = view.findViewById(ids.view_id_login_password);
            TextInputLayout usernameEntry = view.findViewById(ids.view_id_login_username);
            final EditText passwordText = passwordEntry.getEditText();
            final EditText usernameText = usernameEntry.getEditText();
            if (passwordText != null && AppConfig.isLoginScannerScanPassword()) {
                passwordText.setText(s);
            }
            else if (usernameText != null) {
                usernameText.setText(s);
            }
        }
    }

    @Override
    public void presentLogin(final FragmentActivity activity, final ResultCallback callback) {
        // Try autologin if possible
        if (!this.tryAutoLogin(callback, false)) {
            // Store the callback for later
            this.callback = callback;

            // Show the login dialog
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showLoginDialog(activity);
                }
            });
        }
    }

    @Override
    public boolean tryAutoLogin(final ResultCallback callback, final boolean showResult) {
        final PreferenceEditor e = SyncPrefs.getExternalPrefs();
        if (e.contains("Sync_username") && e.contains("Sync_password")) {
            this.authenticate(Controller.getAppContext(),
                    e.getString("Sync_username", ""),
                    e.getString("Sync_password", ""),
                    callback);

            return true;
        }

        if (callback != null && showResult) {
            callback.onResult(Boolean.FALSE);
        }

        return false;
    }

    /**
     * Saves the username and passwords
     *
     * @param username String
     * @param password String
     */
    private void saveCredentials(final String username, final String password) {
        final PreferenceEditor e = SyncPrefs.getExternalPrefs();
        e.putString("Sync_username", username);
        e.putString("Sync_password", password);
    }
}
