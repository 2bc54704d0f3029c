package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import app.res.DrawableResIds;
import app.res.ResourceIds;
import app.util.FileCache;

public class AzimovSearchView extends SearchView {

    private Drawable getClearIcon() {
        // Cached in FileCache under this key, so the drawable is loaded once and reused.
        return FileCache.getOrLoadDrawable("abc_ic_clear_mtrl_alpha", () -> ContextCompat.getDrawable(getContext(), DrawableResIds.clearIcon));
    }

    /**
     * Returns a {@link Drawable} containing the search icon.
     */
    private Drawable getSearchIcon() {
        // Each call returns a new copy of the cached drawable, and mutate() gives that copy its own
        // state, so changing it does not affect other drawables from the same resource.
        Drawable cached = FileCache.getOrLoadDrawable("ic_search", () -> ContextCompat.getDrawable(getContext(), DrawableResIds.searchIcon).mutate());
        Drawable.ConstantState state = cached != null ? cached.getConstantState() : null;
        return state != null ? state.newDrawable(getResources()).mutate() : cached;
    }

    private void init() {
        // If the app id is not found, the platform search_button id is looked up by name as a
        // fallback.
        if (!setIconView(ResourceIds.searchButton, getSearchIcon())) {
            setIconView(getResources().getIdentifier("android:id/search_button", null, null), getSearchIcon());
        }

        setIconView(ResourceIds.searchMagIcon, getSearchIcon());
        setIconView(ResourceIds.searchCloseButton, getClearIcon());
    }

    /**
     * Returns false when no ImageView with that id exists in this view.
     */
    private boolean setIconView(int id, Drawable drawable) {
        boolean viewSet = false;

        ImageView view = findViewById(id);

        if (view != null) {
            viewSet = true;
            view.setImageDrawable(drawable);
        }

        return viewSet;
    }

    public AzimovSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the superclass constructor, which creates the child views this looks up.
        init();
    }

    public AzimovSearchView(Context context) {
        super(context);
        init();
    }
}
