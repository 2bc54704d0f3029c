/*
 * An image view whose setImageResource catches an OutOfMemoryError from loading the resource,
 * requests garbage collection and logs the error instead of letting it reach the caller.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.LogUtil;

public class AzimovImageView extends AppCompatImageView {
    public AzimovImageView(Context context) {
        super(context);
    }

    public AzimovImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
        } catch (OutOfMemoryError oom) {
            System.gc();
            LogUtil.logWarningOrError("AzimovImageView", "OutOfMemoryError", oom);
        }
    }
}
