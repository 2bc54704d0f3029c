/*
 * Shows a login prompt inside an EmptyView until the attendee service reports authentication, and
 * otherwise has the presenter finish and close the screen. onViewCreated looks up the EmptyView
 * that showLoginPrompt needs. onActivityCreated, which runs after it, then hands the navigation to
 * the presenter, which either logs in with the session's tokens or calls back into
 * updateLoginState. Login events from the event bus, enabled in onCreate, rerun the same check.
 */
package login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.mvp.ui.PresenterFragment;

import app.config.SemanticsStrings;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

/**
 * Fragment that prompts the attendee to log in
 */
public class LoginFragment extends PresenterFragment<LoginView, LoginPresenter> implements LoginView {

    /**
     * Set in onViewCreated; showLoginPrompt and the callbacks dereference it, so they must run
     * after that point.
     */
    private EmptyView emptyView;

    /**
     * Display the login prompt
     */
    private void showLoginPrompt() {
        final String title = SemanticsStrings.loginInfoInstructions();
        final String message = SemanticsStrings.loginSubtitleInfoInstructions();

        final EmptyView.Builder builder = EmptyView.Builder.forView(emptyView);
        // The action's sync callback puts the view back into state 2 on failure or on an unknown
        // result; success leaves it as it is.
        builder.setFragmentAction(getActivity(), getString(StringRes.stringLoginAction), new AttendeeService.SyncCallback() {
            @Override
            public void onUnknownResult() {
                emptyView.setState(2);
            }

            @Override
            public void onFailure() {
                emptyView.setState(2);
            }

            @Override
            public void onSuccess(final boolean finished) {

            }
        });

        // The image is optional: when the theme has no drawable of this name, none is set.
        final Drawable drawable = Theme.DrawableBuilder.ofName("login_info_image").build();

        if (drawable != null) {
            builder.setImage(drawable);
        }

        builder
                .setTitle(title)
                .setMessage(message)
                .build();

        // The state and visibility are set after the builder has applied the action, title and
        // message.
        emptyView.setState(2);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * @return true if the user is currently logged in to the attendee service
     */
    private boolean isLoggedIn() {
        return AttendeeService.getInstance().isAuthenticated();
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected LoginView getPresenterView() {
        return this;
    }

    @Override
    public void updateLoginState() {
        // May run more than once, from the presenter and from login events. A logged-in user is
        // passed to finishLogin, and anyone else sees the prompt again.
        if (isLoggedIn()) {
            presenter.finishLogin();
        } else {
            showLoginPrompt();
        }
    }

    @Override
    public CharSequence getTitle() {
        final CharSequence title = super.getTitle();
        // A null or empty title from the superclass falls back to the login title string.
        return TextUtils.isEmpty(title) ? Controller.getInstance().getString(StringRes.stringLoginTitle) : title;
    }

    @Override
    public void closeScreen() {
        // Pops this screen from the parent fragment manager; the root screen gives way to the start screen.
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else if (getActivity() instanceof DualPanelActivity) {
            ((DualPanelActivity) getActivity()).showStartScreen();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so emptyView is already set if the presenter calls
        // updateLoginState straight away.
        getPresenter().onSessionLoaded(getNavigation());
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(final AttendeeService.LoginEvent loginEvent) {
        updateLoginState();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers with the event bus so that onAttendeeLogin receives login events.
        enableEventBus();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.layoutLogin, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(ResourceIds.emptyView);
    }

}
