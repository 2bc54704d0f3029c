package com.pritelor.library.feature.today.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The empty space at the top of the today card that its image spans.
 */
public class ScreenRatioSpace extends View {

    public ScreenRatioSpace(Context context) {
        super(context);
    }

    public ScreenRatioSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
