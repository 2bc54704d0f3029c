package dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A sign-in page in a dialog: loads the url, hands every navigation to the listener (which may
 * take it over), and can swap the page for a loading message while the sign-in finishes.
 */
class LoginDialog(activity: Activity, private val url: String, private val listener: LoginDialogListener) : Dialog(activity) {

    /** What the page does: a failed load, a cancel, and each navigation. */
    interface LoginDialogListener {
        fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String)

        fun onCancel()

        /** True takes the navigation over (the page does not load it). */
        fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
    }

    private lateinit var webView: WebView
    private lateinit var loadingView: View
    private lateinit var loadingText: TextView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                listener.shouldOverrideUrlLoading(view, request.url.toString())

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (listener.shouldOverrideUrlLoading(view, url)) {
                    view.stopLoading()
                }
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    listener.onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
                }
            }
        }
        loadingText = TextView(context)
        loadingView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            visibility = View.GONE
            addView(ProgressBar(context))
            addView(loadingText)
        }
        setContentView(FrameLayout(context).apply {
            addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(loadingView)
        })
        setOnCancelListener { listener.onCancel() }
        webView.loadUrl(url)
    }

    /** Hides the page and shows the loading message. */
    fun showLoadingState() {
        webView.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
    }

    fun setLoadingMessage(message: CharSequence) {
        loadingText.text = message
    }
}
