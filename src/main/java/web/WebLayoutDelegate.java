package web;

import android.webkit.WebChromeClient;

import androidx.lifecycle.Lifecycle;

import com.urbanairship.android.layout.reporting.DisplayTimer;
import com.urbanairship.webkit.b_2;

import function.Provider;
import function.StringTransform;

/**
 * Web layout delegate interface.
 */

public interface WebLayoutDelegate {


    /**
     * Gets the current lifecycle.
     *
     * @return The WebLayoutDelegate lifecycle.
     */
    Lifecycle getLifecycle();

    /**
     * Gets the provider of {@link WebChromeClient} instances.
     *
     * @return A provider of {@link WebChromeClient} instances.
     */
    Provider<WebChromeClient> getWebChromeClientProvider();

    /**
     * Gets the provider of {@link b_2} instances.
     *
     * @return A provider of {@link b_2} instances.
     */
    Provider<b_2> getWebViewClientProvider();

    /**
     * Returns whether the view is retained.
     *
     * @return {@code true} if the view is retained, otherwise {@code false}.
     */
    boolean isRetained();

    /**
     * Gets the DisplayTimer.
     *
     * @return A DisplayTimer.
     */
    DisplayTimer getDisplayTimer();

    /**
     * Gets the URL resolver.
     *
     * @return The URL resolver.
     */
    StringTransform getUrlResolver();

}
