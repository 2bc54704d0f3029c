package com.pritelor.actions.integration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of action buttons on a card or a list row; the cards' layouts hold it at their row id.
 */
public class ActionViewRow extends LinearLayout {

    public ActionViewRow(Context context) {
        super(context);
    }

    public ActionViewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
