/*
 * Shows a URL in a web view inside a dialog and reports to a Listener, which decides when the
 * dialog closes. The page client watches each navigation. Through it the listener can intercept a
 * URL, ask for the loaded page's HTML, which comes back through the JavaScript bridge, or hear
 * about main-frame HTTP errors, and each of these paths may dismiss the dialog. The dismissed flag
 * makes dismissal happen once and stops a back press or detachment from reporting a cancellation
 * after a dismissal. The views are looked up in onCreate, so the page callbacks and the back press
 * rely on it having run.
 */
package app.webdialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbero.azimov.view.AzimovWebView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.VenueCategoryObject;

public class WebDialog extends Dialog
{
	// current url
	private final String url;

	// title, web view and progress bar of the dialog
	private TextView titleView;
	private WebView webView;
	private ProgressBar progressBar;

	// our listener
	private final Listener listener;

	// we only let dismiss to be called once
	private boolean dismissed;

	/**
	 * WebDialog listener
	 */
	public interface Listener
	{
		/**
		 * Returning true after a page finishes runs a script that sends the page markup to
		 * onHtmlReceived.
		 */
		boolean shouldInjectHtml(final WebView webView, final String url);
		/**
		 * Returning true dismisses the dialog.
		 */
		boolean onHtmlReceived(final String html);
		/**
		 * Asked both when a page starts and when a navigation is requested; true stops loading and
		 * dismisses the dialog.
		 */
		boolean shouldOverrideUrl(final WebView webView, final String url);
		void onHttpError(final WebView webView, final int code, final String reason, final String url);
		/**
		 * Called from the cancel listener, and on back press or detachment while the dialog is not
		 * yet dismissed.
		 */
		void onCancelled();
	}

	/**
	 * Ctor
	 * @param ctx context
	 * @param url url
	 */
	public WebDialog(final Activity ctx, final String url, final Listener listener)
	{
		super(ctx, VenueCategoryObject.dialogTheme);
		this.setOwnerActivity(ctx);
		this.url = url;
		this.listener = listener;
		this.setOnCancelListener((final DialogInterface dialog) -> WebDialog.notifyCancelled(listener, dialog));
	}

	private static void notifyCancelled(final Listener listener, final DialogInterface dialog)
	{
		if (listener != null)
		{
			listener.onCancelled();
		}
	}

	/**
	 * Dismisses the dialog only once
	 */
	@Override
	public void dismiss()
	{
		// Page callbacks and the script bridge may each call this; every call after the first does
		// nothing.
		if(!this.dismissed)
		{
			this.dismissed = true;
			super.dismiss();
		}
	}

	/**
	 * Called on back press in Activity
	 */
	@Override
	public void onBackPressed()
	{
		webView.stopLoading();
		// Skipped if a listener decision already dismissed the dialog, so a finished flow is not
		// reported as cancelled.
		if (!this.dismissed && this.listener != null)
		{
			this.listener.onCancelled();
		}
		this.dismiss();
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// set the content view for this page
		this.setContentView(LayoutIds.webDialog);

		// get the controls to update as we load a page
		this.titleView = this.findViewById(ResourceIds.webDialogTitle);
		this.progressBar = this.findViewById(ResourceIds.webDialogProgress);
		this.webView = (AzimovWebView) this.findViewById(ResourceIds.webDialogWebView);
		// Installed before loadUrl, so the very first page start already passes through the
		// listener's URL check.
		this.webView.setWebViewClient(new PageClient());

		this.webView.getSettings().setSupportZoom(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.getSettings().setJavaScriptEnabled(true);
		// The bridge name must match the window.HtmlGetter used by the injected script in
		// onPageFinished.
		this.webView.addJavascriptInterface(new HtmlGetter(), "HtmlGetter");
		
		Window window = this.getWindow();
        if (window != null)
        {
            window.setSoftInputMode(16);
        }

		// load the current page
		this.webView.loadUrl(this.url);
	}

	/**
	 * Called by android
	 */
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Leaving the window without a prior dismiss is reported as a cancellation.
		if(!this.dismissed)
		{
			if (this.listener != null)
			{
				this.listener.onCancelled();
			}
		}
	}
	
	/**
	 * Callback for getting html
	 * from javascript
	 */
	private class HtmlGetter
	{
		@JavascriptInterface
	    public void getHTML(final String html)
	    {
			if (html != null && listener != null)
			{
				if (listener.onHtmlReceived(html))
				{
					dismiss();
				}
			}
	    }
	}

	/**
	 * Our page handler
	 */
	private class PageClient extends WebViewClient
	{
		@Override
		public void onPageFinished(final WebView view,
								   final String url)
		{
			super.onPageFinished(view, url);
			if(!dismissed)
			{
				progressBar.setVisibility(View.GONE);
				titleView.setText(view.getTitle());
			}
			
			if (listener != null && listener.shouldInjectHtml(view, url))
			{
				// ask the page to send its html back through HtmlGetter
				webView.loadUrl("javascript:window.HtmlGetter.getHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			}
		}

		@Override
		public void onPageStarted(final WebView view,
								  final String url,
								  final Bitmap favicon)
		{
			// check to determine if we need to override
			if (listener != null && listener.shouldOverrideUrl(view, url))
			{
				view.stopLoading();
				dismiss();
			}
			else
			{
				if(!dismissed)
				{
					progressBar.setVisibility(View.VISIBLE);
					final Uri uri = Uri.parse(url);
					// The title shows just the URL's host until the page finishes and its own
					// title replaces it.
					titleView.setText(uri.getHost());
				}
				super.onPageStarted(view, url, favicon);
			}

		}

		@Override
		public void onReceivedHttpError(final WebView view,
										final WebResourceRequest request,
										final WebResourceResponse errorResponse)
		{
			super.onReceivedHttpError(view, request, errorResponse);
			// Errors for images, scripts and other subresources are ignored; only a main-frame
			// error is reported, and it closes the dialog.
			if (request.isForMainFrame())
			{
				if (listener != null)
				{
					listener.onHttpError(view,
										 errorResponse.getStatusCode(),
										 errorResponse.getReasonPhrase(),
										 request.getUrl().toString());
				}
				dismiss();
			}
		}
		

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
												final WebResourceRequest request)
		{
			// Returning true tells the web view not to load the URL; false lets navigation
			// continue.
			boolean returnValue = false;
			final String url = request.getUrl().toString();
			if (listener != null && listener.shouldOverrideUrl(view, url))
			{
				dismiss();
				returnValue = true;
			}
			return returnValue;
		}
	}
}
