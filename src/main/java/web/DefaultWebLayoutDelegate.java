/*
 * Implements WebLayoutDelegate by returning values fixed in the constructor and filling in
 * defaults for missing ones. A null web view client provider falls back to the b_2 constructor,
 * and a null URL resolver falls back to resolveUrl, which returns null for every URL. The chrome
 * client provider and the lifecycle both come from the activity.
 */
package web;

import android.webkit.WebChromeClient;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import com.urbanairship.android.layout.reporting.DisplayTimer;
import com.urbanairship.webkit.b_2;

import function.Provider;
import function.StringTransform;

public class DefaultWebLayoutDelegate implements WebLayoutDelegate {

    private final ComponentActivity activity;
    private final Provider<WebChromeClient> webChromeClientProvider;
    private final Provider<b_2> webViewClientProvider;

    private final StringTransform urlResolver;

    private final DisplayTimer displayTimer;

    private final boolean retained;

    public DefaultWebLayoutDelegate(
            ComponentActivity activity,
            Provider<b_2> webViewClientProvider,
            StringTransform urlResolver,
            DisplayTimer displayTimer,
            boolean retained) {
        this.activity = activity;
        // Every get() on this provider builds a new chrome client bound to the activity.
        this.webChromeClientProvider = () -> createWebChromeClient(activity);
        // With the fallback, every get() constructs a fresh b_2.
        this.webViewClientProvider =  webViewClientProvider != null ? webViewClientProvider : b_2  ::new;
        this.urlResolver = urlResolver != null ? urlResolver : DefaultWebLayoutDelegate::resolveUrl;
        // Stored as given, with no default, so it may be null.
        this.displayTimer = displayTimer;
        this.retained = retained;
    }

    private static WebChromeClient createWebChromeClient(ComponentActivity activity) {
        return new com.urbanairship.webkit.a_2(activity);
    }

    @Override
    public Lifecycle getLifecycle() {
        // Ties the web layout's lifecycle to that of the host activity.
        return activity.getLifecycle();
    }

    @Override
    public Provider<WebChromeClient> getWebChromeClientProvider() {
        return webChromeClientProvider;
    }

    @Override
    public Provider<b_2> getWebViewClientProvider() {
        return webViewClientProvider;
    }


    @Override
    public boolean isRetained() {
        return retained;
    }

    @Override
    public DisplayTimer getDisplayTimer() {
        return displayTimer;
    }

    @Override
    public StringTransform getUrlResolver() {
        return urlResolver;
    }

    // The default resolver resolves no URL.
    private static String resolveUrl(String url) {
        return null;
    }
}
