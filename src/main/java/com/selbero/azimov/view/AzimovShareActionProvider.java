/*
 * A share action provider that replaces the overflow button icon of its action view with the app's
 * share icon.
 */
package com.selbero.azimov.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActivityChooserView;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.ContextCompat;

import app.res.DrawableResIds;

public class AzimovShareActionProvider extends ShareActionProvider {
    public AzimovShareActionProvider(Context context) {
        super(context);
    }

    /**
     * The cast assumes the superclass returns an ActivityChooserView. SuppressLint silences the
     * RestrictedApi lint check that this library setter triggers.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateActionView() {
        ActivityChooserView chooserView = (ActivityChooserView) super.onCreateActionView();
        chooserView.setExpandActivityOverflowButtonDrawable(ContextCompat.getDrawable(getContext(), DrawableResIds.shareIcon));
        return chooserView;
    }
}
