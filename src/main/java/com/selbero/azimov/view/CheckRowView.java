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
 * checked state goes through checkBox2.
 */
public class CheckRowView extends TitledRowView {

    /**
     * The checkbox to display
     */
    private CompoundButton checkBox2;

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
        checkBox2 = (CompoundButton) rootView.findViewById(ResourceIds.checkRowButton);

        // Mark non-interactive
        checkBox2.setClickable(false);
        // The button only shows state; a tap on the row toggles it.
        checkBox2.setFocusable(false);

        // Make this view clickable
        setClickable(true);

        // Handle click changes and click - assume it's a toggle
        super.setOnClickListener(new OnClickListener() {
            // This replaces the base class's toggle listener, so only checkBox2 is toggled on a
            // tap.
            @Override
            public void onClick(View v) {
                // Toggle
                checkBox2.setChecked(!checkBox2.isChecked());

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
        return checkBox2.isChecked();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setChecked(boolean pChecked) {
        checkBox2.setChecked(pChecked);
    }

    /**
     * Handle extra checked change listeners
     *
     * @param listener the listener
     */
    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkBox2.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Does not replace the toggle. It is stored and called after it, so the listener sees the
        // new state.
        this.clickListener2 = listener;
    }
}
