package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;

/**
 * Row that inflates checkRow under the TitledRowView content and hides the base checkbox. All
 * checked state goes through checkRowButton.
 */
public class CheckRowView extends TitledRowView {

    /**
     * The checkbox to display
     */
    private CompoundButton checkRowButton;

    /**
     * Click listener
     */
    private View.OnClickListener clickListener2;

    /**
     * Default constructor
     *
     * @param context the context
     */
    public CheckRowView(Context context) {
        super(context);
        // The super constructor has already inflated titledRow and set its toggle; this adds to
        // it.
        initView();
    }

    /**
     * Initialise the view object
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflate the layout
        View rootView = inflater.inflate(LayoutIds.checkRow, this, true);

        int padding = AndroidUtils.dipToPixels(8);
        rootView.setPadding(padding, padding, padding, padding);
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), ColorResIds.rowBackground));

        // Hide the base check box
        checkBox.setVisibility(View.GONE);

        // Get the checkbox
        checkRowButton = (CompoundButton) rootView.findViewById(ResourceIds.checkRowButton);

        // Mark non-interactive
        checkRowButton.setClickable(false);
        // The button only shows state; a tap on the row toggles it.
        checkRowButton.setFocusable(false);

        // Make this view clickable
        setClickable(true);

        // Handle click changes and click - assume it's a toggle
        super.setOnClickListener(new OnClickListener() {
            // This replaces the base class's toggle listener, so only checkRowButton is toggled on a
            // tap.
            @Override
            public void onClick(View v) {
                // Toggle
                checkRowButton.setChecked(!checkRowButton.isChecked());

                // Notify
                if (CheckRowView.this.clickListener2 != null) {
                    CheckRowView.this.clickListener2.onClick(v);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isChecked() {
        return checkRowButton.isChecked();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setChecked(boolean pChecked) {
        checkRowButton.setChecked(pChecked);
    }

    /**
     * Handle extra checked change listeners
     *
     * @param listener the listener
     */
    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkRowButton.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Does not replace the toggle. It is stored and called after it, so the listener sees the
        // new state.
        this.clickListener2 = listener;
    }
}
