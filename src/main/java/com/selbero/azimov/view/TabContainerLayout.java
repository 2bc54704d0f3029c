package com.selbero.azimov.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row that holds a tab strip's tab views.
 */
public class TabContainerLayout extends LinearLayout {

    public TabContainerLayout(Context context) {
        super(context);
    }
}
