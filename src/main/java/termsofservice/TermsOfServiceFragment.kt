/*
 * Shows bundled terms-of-service HTML in a WebView with agree and disagree buttons, and records
 * the choice through a use case obtained from the product's provider. onCreate builds the use
 * case, reads the more-info URI and sets up custom tabs, which assigns customTabsIntent.
 * onViewCreated then finds the views, and onActivityCreated hands that intent to the WebView
 * client, so this lifecycle order is required. Links other than the local page open in a custom
 * tab. Agreeing stores acceptance and then either goes back or routes to a redirect URL, while
 * disagreeing revokes acceptance and closes the task.
 */
package termsofservice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import app.events2.Nav
import app.fragments.BaseFragment
import app.res.ColorResIds
import app.res.LayoutIds
import app.res.ResourceIds
import app.res.StringRes
import app.util.ReplaceInfoUtil
import com.pritelor.core.model.Product
import com.selbero.azimov.Loader

/**
 * The fragment that shows the Terms of Service text, and 'Agree' and 'Disagree' buttons. The text
 * is loaded from a local asset at location 'terms_of_service/index.html'.
 */
class TermsOfServiceFragment : BaseFragment() {

    private lateinit var tosUri: Uri

    private var customTabsConnection: CustomTabsServiceConnection? = null

    private lateinit var customTabsIntent: CustomTabsIntent

    private lateinit var webView: WebView
    private lateinit var btnAgree: Button
    private lateinit var btnDisagree: Button

    private lateinit var tosUseCase: TosUseCase

    private fun accept() {

        // Acceptance is stored before any navigation happens.
        tosUseCase.accept(tosUri)

        val redirectUrl = navigation?.redirect?.toString()

        // A null or blank redirect means there is nowhere specific to go, so the screen is simply
        // popped.
        if (redirectUrl == null || redirectUrl.isBlank()) {
            activity?.onBackPressed()
        } else {
            // Before the app has started, the redirect goes to the launch activity as intent data
            // instead of through the event bus, and the accepted terms close.
            if (Loader.appStarted) {
                ReplaceInfoUtil.postInfo(Nav(redirectUrl.toUri()))
            } else {
                context?.let { ctx ->
                    val intent = Intent(ctx, Loader.getLaunchActivityClass())
                    intent.data = redirectUrl.toUri()
                    ctx.startActivity(intent)
                }
                activity?.finish()
            }
        }
    }

    private fun decline() {
        // Stores false rather than removing the flag, then finishes this activity and those below
        // it in the same task that share its affinity.
        tosUseCase.revokeAcceptance()
        activity?.finishAffinity()
    }

    private fun onAgreeClicked(v: View) {
        accept()
    }

    private fun onDisagreeClicked(v: View) {
        decline()
    }

    private fun openCustomTab(uri: Uri) {
        val defaultColors = ContextCompat.getColor(requireContext(), ColorResIds.customTabsColor)
        // customTabsIntent is assigned only here, and onActivityCreated reads it, so this must run
        // from onCreate before then or the lateinit access would throw.
        customTabsIntent = CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(defaultColors)
                                .setNavigationBarColor(defaultColors)
                                .build())
                .setShowTitle(true)
                .setUrlBarHidingEnabled(true)
                .build()

        customTabsConnection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                // Warms the browser and hints the terms URI so a later launch of it can open
                // sooner; a null session just skips the hint.
                client.warmup(0)
                val session = client.newSession(null)
                session?.mayLaunchUrl(uri, null, null)
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }
        }

        // Binding targets Chrome only, and its result is ignored; the intent built above is stored
        // regardless of whether binding succeeds.
        CustomTabsClient.bindCustomTabsService(requireContext(), CUSTOM_TAB_PACKAGE_NAME, customTabsConnection!!)
    }

    override fun handleBackPressed(): Boolean {
        // prevent back press if ToS not accepted
        return if (tosUseCase.isAcceptanceRequired()) {
            activity?.finishAffinity()
            true
        } else {
            false
        }
    }

    override fun getTitle(): CharSequence? {
        return when {
            // Falls back to the default terms title string when the base title is null or empty.
            super.getTitle() == null || super.getTitle()!!.isEmpty() -> appContext.getString(StringRes.tosDefaultTitle)
            else -> super.getTitle()
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val ctx = requireContext()

        // Uses the custom tab intent prepared in onCreate, so external links in the page open in a
        // tab.
        webView.webViewClient = TosWebViewClient(ctx, customTabsIntent)
        webView.loadUrl("file:///android_asset/terms_of_service/index.html")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tosUseCase = Product.getInstance().getProvider(TermsOfServiceProvider::class.java).createUseCase()

        tosUri = getString(StringRes.tosMoreInfoUri).toUri()

        // A blank string resource yields a blank URI, which fails here before any custom tab
        // binding starts.
        if (tosUri.toString().isBlank()) {
            throw IllegalArgumentException("No value found for 'terms_of_service_more_info_uri'")
        }

        openCustomTab(tosUri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutIds.termsOfService, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Only a connection created by openCustomTab is unbound.
        if (customTabsConnection != null) {
            context?.unbindService(customTabsConnection!!)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView = view.requireViewById<WebView>(ResourceIds.tosWebView)
        btnAgree = view.requireViewById<Button>(ResourceIds.tosAgreeButton)
        btnDisagree = view.requireViewById<Button>(ResourceIds.tosDisagreeButton)

        // Transparent so the layout's own background shows behind the HTML text.
        webView.setBackgroundColor(Color.TRANSPARENT)

        btnAgree.setOnClickListener(this::onAgreeClicked)
        btnDisagree.setOnClickListener(this::onDisagreeClicked)
    }

    override fun shouldShowActionBar() = false

    private class TosWebViewClient internal constructor(private val context: Context,
                                                        private val customTabsIntent: CustomTabsIntent) : WebViewClient() {

        /**
         * Only the exact bundled index URL loads inside the WebView; any other URL, for example an
         * https link in the text, is launched in a custom tab, and returning true stops the
         * WebView from navigating there itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val open = url != "file:///android_asset/terms_of_service/index.html"
            if (open) {
                customTabsIntent.launchUrl(context, url.toUri())
            }

            return open
        }
    }

    companion object {
        private const val CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome"
    }
}
