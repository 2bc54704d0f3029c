/*
 * A web view whose back key steps back through its own history when it can and when allowed. It
 * also logs, instead of throwing, a NullPointerException raised by the platform's window focus
 * handling.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import app.util.LogUtil;

public class AzimovWebView extends WebView {
    /**
     * Public flag. Setting it to false lets the back key fall through to the default handling even
     * when history exists.
     */
    public boolean allowBackNavigation = true;
    
    public AzimovWebView(Context context, AttributeSet attrs){
        super(context, attrs); 
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All three conditions must hold. Otherwise the key goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && super.canGoBack() && allowBackNavigation) {
            super.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException e) {
            LogUtil.logTraceOrError("AzimovWebView", "onWindowFocusChanged", e);
        }
    }
}
