/*
 * Lets a cursor-backed list show a login prompt in place of its usual empty view when the
 * fragment's arguments set force_login and the attendee is not authenticated.
 * showEmptyIfForceLogin does the swap. It runs on resume and ahead of both loading setters, and
 * those setters skip the base loading display while the prompt is shown. initEmptyView fills the
 * prompt with login texts and an action whose callback restarts the loader after a successful
 * login. The loader id comes from the runtime class, and subclasses supply the actual query
 * through createCursorLoader.
 */
package app.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.util.AndroidUtils;
import app.util.SqlCursorLoader;

import app.config.SemanticsStrings;

import app.res.DrawableResIds;
import app.res.StringRes;

import bus.EventBus;

/**
 * Base list fragment whose empty view can ask the user to log in.
 */
public abstract class EmptyStateListFragment extends CursorListFragment {

    private String title;
    private String subtitle;

    protected abstract SqlCursorLoader createCursorLoader();

    @Override
    public void setLoading(boolean loading) {
        if (!showEmptyIfForceLogin()) {
            super.setLoading(loading);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the id from loaderId is served here, and any other id gets null.
        if (id == loaderId()) {
            return createCursorLoader();
        }

        return null;
    }

    /**
     * Returns true only when login is forced, the attendee is unauthenticated and both views
     * exist. In that case it hides the list and puts the empty view in state 2. If either view is
     * still null it returns false, so callers fall back to normal loading.
     */
    private boolean showEmptyIfForceLogin() {
        /**
         * Show the login view
         */
        if (!AttendeeService.getInstance().isAuthenticated() && isForceLogin()) {
            final EmptyView emptyView = getEmptyView();
            final View listView = getListView();

            if (emptyView != null && listView != null) {
                listView.setVisibility(View.GONE);
                emptyView.setState(2);
                emptyView.setVisibility(View.VISIBLE);
                return true;
            }
        }

        return false;
    }

    @Override
    public Drawable getEmptyIcon() {
        return com.selbero.azimov.model.Theme.DrawableBuilder.of(getSafeContext())
                .setDefaultResource(DrawableResIds.emptyIcon)
                .build();
    }

    @Override
    public String getEmptyMessage() {
        return subtitle;
    }

    @Override
    public String getEmptyTitle() {
        return title;
    }

    @Override
    protected void initEmptyView(View view) {
        super.initEmptyView(view);

        EmptyView emptyView = getEmptyView();

        // Only forced-login fragments get the login texts and action, and other fragments keep
        // what the base initEmptyView set up. The title comes from getEmptyDetail and the button
        // label from getEmptyTitle2.
        if (emptyView != null && isForceLogin()) {
            EmptyView.Builder.forView(emptyView)
                    .setTitle(getEmptyDetail())
                    .setMessage(getEmptyMessage2())
                    .setImage(getEmptyIcon2())
                    .setFragmentAction(getActivity(), getEmptyTitle2(), createLoginListener())
                    .build();
        }
    }

    @Override
    public void setLoadingState(boolean loading) {
        if (!showEmptyIfForceLogin()) {
            super.setLoadingState(loading);
        }
    }

    public String getEmptyTitle2() {
        return getString(StringRes.loginAction);
    }

    public Drawable getEmptyIcon2() {
        return getEmptyIcon();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each text falls back to its favorites default when its key is absent, so a bundle
            // without these keys behaves the same as having no bundle.
            title = bundle.getString("empty_view_title", SemanticsStrings.favoritesEmptyTitle());
            subtitle = bundle.getString("empty_view_subtitle", SemanticsStrings.favoritesEmptySubtitle());
        } else {
            title = SemanticsStrings.favoritesEmptyTitle();
            subtitle = SemanticsStrings.favoritesEmptySubtitle();
        }
    }

    @Override
    public void onPause() {
        EventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens before the check so that events posted from here on reach this
        // fragment. The check then re-applies the prompt on every resume.
        EventBus.register(this);
        showEmptyIfForceLogin();
    }

    public String getEmptyMessage2() {
        return SemanticsStrings.favoritesLoginSubtitle();
    }

    public String getEmptyDetail() {
        return SemanticsStrings.favoritesLoginTitle();
    }

    public AttendeeService.SyncCallback createLoginListener() {
        return new AttendeeService.SyncCallback() {
            @Override
            public void onUnknownResult() {
                AndroidUtils.runOnMainThread(this::hideLoadingOnUnknown);
            }

            @Override
            public void onFailure() {
                AndroidUtils.runOnMainThread(this::hideLoadingOnFailure);
            }

            @Override
            public void onSuccess(boolean profileCreated) {
                AndroidUtils.runOnMainThread(this::showLoadingAndRestart);
            }

            private void showLoadingAndRestart() {
                // This goes through this fragment's setLoading, so the forced-login guard still
                // applies before the base loading display is shown.
                EmptyStateListFragment.this.setLoading(true);
                EmptyStateListFragment.this.restartLoader();
            }

            private void hideLoadingOnFailure() {
                EmptyStateListFragment.this.setLoading(false);
            }

            private void hideLoadingOnUnknown() {
                EmptyStateListFragment.this.setLoading(false);
            }
        };
    }

    public boolean isForceLogin() {
        Bundle arguments = getArguments();
        // False when there are no arguments or the key is missing.
        return arguments != null && arguments.getBoolean("force_login");
    }

    protected void restartLoader() {
        // forceLoad makes the restarted loader fetch straight away.
        LoaderManager.getInstance(this)
                .restartLoader(loaderId(), null, this)
                .forceLoad();
    }

    protected void reloadData() {
        restartLoader();
    }

    private int loaderId() {
        // The id depends only on the runtime class, so it stays the same across restarts and
        // recreations of one subclass.
        return this.getClass().hashCode();
    }
}
