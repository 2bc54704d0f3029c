/*
 * Extends the web dialog so the page title reported by the web view replaces the text of the
 * dialog's title view. onCreate runs the base setup, then finds the title view and web view in the
 * layout and attaches a chrome client that holds the title view.
 */
package oauth2

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import app.res.ResourceIds
import app.webdialog.WebDialog
import com.selbero.azimov.view.AzimovWebView

public open class OAuthWebDialog(
    activity: Activity,
    url: String,
    listener: WebDialog.Listener
) : WebDialog(
    activity,
    url,
    listener
) {

    /**
     * Null until onCreate runs.
     */
    private var azimovWebView: WebView? = null

    // --------------------------------------------------------------------------
    // Lifecycle Methods
    // --------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // Base setup runs first so the layout exists before the views are looked up.
        super.onCreate(savedInstanceState)

        // The cast throws if the layout has no TextView under ResourceIds.webDialogTitle.
        val titleView = this.findViewById<View>(ResourceIds.webDialogTitle) as TextView

        // The layout must supply an AzimovWebView under ResourceIds.webDialogWebView, or this cast
        // throws.
        this.azimovWebView = this.findViewById<View>(ResourceIds.webDialogWebView) as AzimovWebView
        this.azimovWebView!!.setWebChromeClient(TitleChromeClient(titleView))
    }

    // --------------------------------------------------------------------------
    // Helper Classes
    // --------------------------------------------------------------------------

    private class TitleChromeClient : WebChromeClient {

        private val titleView: TextView

        constructor(textView: TextView) {
            this.titleView = textView
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // Null or empty titles are ignored, keeping the previous title text.
            if (!TextUtils.isEmpty(title)) {
                titleView.text = title
            }
        }
    }
}
