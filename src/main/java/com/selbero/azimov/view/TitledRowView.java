package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;

/**
 * Row with a title, an optional subtitle and a checkbox; a tap anywhere on the row toggles the
 * box.
 */
public class TitledRowView extends RelativeLayout {

    /**
     * The checkbox to display
     */
    public CompoundButton checkBox;

    /**
     * The title
     */
    private TextView titleView;

    /**
     * The subtitle
     */
    private TextView subtitleView;

    /**
     * Click listener
     */
    private View.OnClickListener clickListener;

    /**
     * Default constructor
     *
     * @param context the context
     */
    public TitledRowView(Context context) {
        super(context);
        initView();
    }

    /**
     * Initialise the view object
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflate the layout
        View rootView = inflater.inflate(LayoutIds.titledRow, this, true);

        // 8dp converted to pixels for the screen density.
        int padding = AndroidUtils.dipToPixels(8);
        rootView.setPadding(padding, padding, padding, padding);
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), ColorResIds.rowBackground));

        titleView = (TextView) rootView.findViewById(ResourceIds.titleText);
        subtitleView = (TextView) rootView.findViewById(ResourceIds.subtitleText);

        // Get the checkbox
        checkBox = (CompoundButton) rootView.findViewById(ResourceIds.titledRowButton);

        // Mark non-interactive
        checkBox.setClickable(false);
        // The box takes no taps itself, so the row's listener below is the only path that toggles
        // it.
        checkBox.setFocusable(false);

        // Make this view clickable
        setClickable(true);

        // Handle click changes and click - assume it's a toggle
        super.setOnClickListener(new OnClickListener() {
            // Toggles first, which fires any checked-change listener, then calls the caller's
            // click listener with the new state.
            @Override
            public void onClick(View v) {
                // Toggle
                checkBox.setChecked(!checkBox.isChecked());

                // Notify
                if (TitledRowView.this.clickListener != null) {
                    TitledRowView.this.clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Check if the box is checked
     *
     * @return true if the box is checked, false otherwise
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Set the checked handler
     *
     * @param pChecked the checked state
     */
    public void setChecked(boolean pChecked) {
        checkBox.setChecked(pChecked);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Keeps the title, subtitle and box enabled state in step with the row.
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    /**
     * Handle extra checked change listeners
     *
     * @param listener the listener
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setOnCheckedChangeListener(listener);
    }

    /**
     * Override click listeners so the click anywhere can toggle the data
     *
     * @param listener the listener
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Does not replace the toggle. It is stored and called after it; null removes only the
        // extra call.
        this.clickListener = listener;
    }

    /**
     * Set the subtitle for this view
     *
     * @param pSubtitle the subtitle
     */
    public void setSubtitle(String pSubtitle) {
        subtitleView.setText(pSubtitle);
        // Null or empty text hides the subtitle so it takes no space.
        subtitleView.setVisibility(TextUtils.isEmpty(pSubtitle) ? GONE : VISIBLE);
    }

    /**
     * Set the title of this view
     *
     * @param pTitle the title
     */
    public void setTitle(String pTitle) {
        titleView.setText(pTitle);
    }
}
