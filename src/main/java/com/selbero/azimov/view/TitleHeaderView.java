/*
 * A header that inflates a title layout into itself and styles it from theme lookups. Each lookup
 * combines a flavour prefix, a default resource and a media suffix. initView must run first,
 * because setTitle, applyStyle and the spacing setters all use the views it finds. applyStyle
 * resolves each setting through a fresh theme builder and applies it to either the inflated root,
 * the separate background view or the title.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;

import app.res.ColorResIds;
import app.res.DimenIds;
import app.res.DrawableResIds;
import app.res.IntegerRes;
import app.res.LayoutIds;
import app.res.ResourceIds;

public class TitleHeaderView extends LinearLayout {

    private View rootView;
    private TextView titleView;
    /**
     * Separate from rootView: this view takes the resolved colour and height, while rootView takes
     * the background drawable.
     */
    private View backgroundView;

    public TitleHeaderView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        setOrientation(LinearLayout.VERTICAL);

        // Because the inflated layout is attached, inflate returns this LinearLayout, so rootView
        // and this are the same object.
        rootView = inflater.inflate(LayoutIds.titleHeader, this, true);

        titleView = (TextView) rootView.findViewById(ResourceIds.headerTitle);
        backgroundView = rootView.findViewById(ResourceIds.headerBackground);

        // Mark non-interactive
        rootView.setClickable(false);
        // Since rootView is this layout, the header itself neither takes taps nor takes focus.
        rootView.setFocusable(false);

    }

    public void setTitle(String pTitle) {
        titleView.setText(pTitle);
    }

    public void applyStyle(String flavourSuffix, String mediaSuffix) {
        // Default to empty names
        flavourSuffix = flavourSuffix != null ? flavourSuffix : "";
        // Null prefixes and suffixes become empty strings, so every builder receives a string.
        mediaSuffix = mediaSuffix != null ? mediaSuffix : "";

        // Define the context
        Context context = getContext();

        // Get the theme
        Theme.DrawableBuilder drawBuilder = Theme.DrawableBuilder.of(context);

        // Apply the background drawable
        ResourceUtils.setBackground(
                rootView,
                drawBuilder
                        .setPrefix(flavourSuffix)
                        .setDefaultResource(DrawableResIds.headerBackground)
                        .setSuffix(mediaSuffix)
                        .build());

        // Apply other dimensions
        Integer intVal;

        // Check the background
        if ( ( intVal = Theme.ColorBuilder.of(context).setPrefix(flavourSuffix).setDefaultResource(ColorResIds.headerBackground).setSuffix(mediaSuffix).resolveColorOrDefault()) != null ) {
            // The colour is applied only when the builder resolves one; otherwise the background
            // view keeps its existing background.
            backgroundView.setBackgroundColor(intVal);
        }

        // Get the height dimension
        backgroundView.getLayoutParams().height = Theme.DimenBuilder.of(context)
                .setPrefix(flavourSuffix)
                .setDefaultResource(DimenIds.headerHeight)
                .setSuffix(mediaSuffix)
                .resolveFloat()
                .intValue();

        // Check if we have the upper case property
        if (Theme.DimenBuilder.of(context)
                .setPrefix(flavourSuffix)
                .setDefaultResource(IntegerRes.headerAllCaps)
                .setSuffix(mediaSuffix)
                .resolveInteger() == 1) {
            // Caps are switched on only when the value is exactly 1. Any other value leaves the
            // current setting alone, so an earlier true is never reset here.
            titleView.setAllCaps(true);
        }

        // Apply the typeface style
        intVal = Theme.DimenBuilder.of(context)
                .setPrefix(flavourSuffix)
                .setDefaultResource(IntegerRes.headerTypeface)
                .setSuffix(mediaSuffix)
                .resolveInteger();
        // A null typeface with a style selects the default family in that style; for example, 1
        // gives bold.
        titleView.setTypeface(null, intVal);

        // Check the text color
        if ( ( intVal = Theme.ColorBuilder.of(context).setPrefix(flavourSuffix).setDefaultResource(ColorResIds.headerText).setSuffix(mediaSuffix).resolveColorOrDefault()) != null ) {
            // The text colour changes only when one resolves; otherwise the layout's colour stays.
            titleView.setTextColor(intVal);
        }

        // Apply the gravity
        titleView.setGravity(Theme.DimenBuilder.of(context)
                .setPrefix(flavourSuffix)
                .setDefaultResource(IntegerRes.headerGravity)
                .setSuffix(mediaSuffix)
                .resolveInteger());

        // Apply the text size
        titleView.setTextSize(Theme.DimenBuilder.of(context)
                .setPrefix(flavourSuffix)
                .setDefaultResource(DimenIds.headerTextSize)
                .setSuffix(mediaSuffix)
                .resolvePixelFloat());

        // Check the max lines
        intVal = Theme.DimenBuilder.of(context)
                .setPrefix(flavourSuffix)
                .setDefaultResource(IntegerRes.headerMaxLines)
                .setSuffix(mediaSuffix)
                .resolveInteger();

        // A negative value means no limit
        titleView.setMaxLines(intVal < 0 ? Integer.MAX_VALUE : intVal);

    }

    public void setSidePadding(int padding) {
        // Only the left and right padding change; the current top and bottom padding are read back
        // and kept.
        rootView.setPadding(padding, rootView.getPaddingTop(), padding, rootView.getPaddingBottom());
    }

    /**
     * The margin is set only when the title uses LinearLayout params, and the call does nothing
     * otherwise. The field is changed in place, so it shows on the next layout pass.
     */
    public void setTopMargin(int topMargin) {
        // Check if we have the correct parameter
        if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) titleView.getLayoutParams()).topMargin = topMargin;
        }
    }
}
