package login;

import com.pritelor.core.model.Product;
import com.selbero.azimov.services.AttendeeService;

import app.events2.Nav;
import app.navigation.NavigationComponent;
import app.presenter.BasePresenter;
import app.res.StringRes;
import app.util.AndroidUtils;
import app.util.ReplaceInfoUtil;

import toast.Analytics;
import toast.ToastBuilder;

/**
 * Login screen presenter
 */
public class LoginPresenter extends BasePresenter<LoginView> {

    /**
     * The first finishLogin posts the session info. Any later call closes the screen.
     */
    private boolean loginInProgress = false;
    private Nav session;

    /**
     * Perform the login with the given tokens
     *
     * @param token   token
     * @param refresh refresh token
     */
    private void performLogin(final String token, final String refresh) {
        // The callback result is moved to the main thread before the view is touched.
        AttendeeService.getInstance().storeSyncTokens(
                token,
                refresh,
                success -> postLoginResult(success)
        );
    }

    /**
     * Handle the loaded login result
     */
    private void onLoginResult(final Boolean success) {
        final LoginView screen = getView();

        if (screen != null) {
            // A null result counts as failure and shows the prompt again.
            if (success != null && success) {
                Analytics.toast().setMessage(StringRes.stringLoginSuccess)
                        .setDuration(ToastBuilder.ToastDuration.LONG).show();

                finishLogin();
            } else {
                screen.updateLoginState();
            }
        }
    }

    /**
     * Post that the login result has been loaded
     *
     * @param success true if the login was successful, false otherwise
     */
    private void postLoginResult(final Boolean success) {
        AndroidUtils.runOnMainThread(() -> onLoginResult(success));
    }

    /**
     * When the session has loaded
     *
     * @param session session
     */
    public void onSessionLoaded(final Nav session) {
        // Only the redirect of the given session is kept: shown after the login, over the start
        // screen that the login screen gives way to.
        this.session = new Nav(session.getRedirect());

        if (session.hasLoginToken()) {
            performLogin(session.getToken(), session.getRefresh());
        } else {
            final LoginView view = getView();
            if (view != null) {
                view.updateLoginState();
            }
        }
    }

    /**
     * Finish the login process
     */
    public void finishLogin() {
        // Login is treated as processed on the second call.
        if (loginInProgress) {
            // pop the fragment, now that login has been processed
            final LoginView view = getView();
            if (view != null) {
                view.closeScreen();
            }
        } else {
            loginInProgress = true;

            // The login screen closes; the redirect, if any, opens over the screen below it.
            final LoginView view = getView();
            if (view != null) {
                view.closeScreen();
            }
            // session must already be set by onSessionLoaded.
            if (session.hasFragment()) {
                session.setForceLogin(false);
                ReplaceInfoUtil.postInfo(session);
            }
        }
    }
}
