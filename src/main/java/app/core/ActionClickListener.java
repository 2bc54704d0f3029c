/*
 * Click listener that stores a login fragment, an activity, a view, two text input layouts and a
 * result callback at construction. On each click it passes all of them, plus the clicked view, to
 * the static SyncLoginFragment.performContinue.
 */
package app.core;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.services.SyncLoginFragment;

import common.ResultCallback;

public final class ActionClickListener implements View.OnClickListener {
    public final SyncLoginFragment controller;
    public final FragmentActivity fragmentManager;
    public final View view;
    public final TextInputLayout emailLayout;
    public final TextInputLayout passwordLayout;
    public final ResultCallback callback;

    public ActionClickListener(SyncLoginFragment controller, FragmentActivity fragmentManager, View view, TextInputLayout emailLayout, TextInputLayout passwordLayout, ResultCallback callback) {
        this.controller = controller;
        this.fragmentManager = fragmentManager;
        this.view = view;
        this.emailLayout = emailLayout;
        this.passwordLayout = passwordLayout;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        // The view stored at construction and the clicked view v are separate arguments, with v
        // passed last.
        SyncLoginFragment.performContinue(this.controller, this.fragmentManager, this.view, this.emailLayout, this.passwordLayout, this.callback, v);
    }
}
