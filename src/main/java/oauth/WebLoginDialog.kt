/*
 * Shows the web login page in a dialog and turns on DOM storage in its web view.
 */
package oauth

import android.app.Activity
import android.os.Bundle
import app.webdialog.WebDialog
import com.salesforce.dreamforce.R
import com.selbero.azimov.view.AzimovWebView
import oauth2.OAuthWebDialog

/**
 * Dialog for web-based login auth flow
 */
class WebLoginDialog(activity: Activity, url: String, listener: WebDialog.Listener) : OAuthWebDialog(activity, url, listener) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the dialog layout lacks this web view.
        val webView = findViewById<AzimovWebView>(R.id.webDialogWebView)!!
        webView.settings.domStorageEnabled = true
    }
}
