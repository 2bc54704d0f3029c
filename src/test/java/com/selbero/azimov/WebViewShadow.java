package com.selbero.azimov;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView: as a device's, restoring from no saved state restores nothing and gives null
 * (Robolectric's own shadow throws there). robolectric.properties names it for every test.
 */
@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {

    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState) {
        return inState == null ? null : super.restoreState(inState);
    }
}
