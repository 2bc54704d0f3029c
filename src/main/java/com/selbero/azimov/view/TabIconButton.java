package com.selbero.azimov.view;

import android.content.Context;
import android.widget.ImageButton;

/**
 * A tab of a tab strip that shows its page's icon.
 */
public class TabIconButton extends ImageButton {

    public TabIconButton(Context context) {
        super(context);
    }
}
