/*
 * Shows the content chosen by the navigation target in an embedded web view. That content can be
 * an external link handed to another app, a bundled asset, a resolved URL (optionally POSTed), a
 * video played in a VideoView, inline HTML, or a stored content page served from internal storage
 * through a WebViewAssetLoader. onViewCreated and onPostActivityCreated wire up the views,
 * settings and both client classes, then loadContent picks the source; a login event runs
 * loadContent again. The chrome client shows load progress and turns page file-chooser requests
 * into a camera/gallery dialog, whose result comes back through onActivityResult to the stored
 * callback. Lifecycle methods keep the URL, scroll position and a landscape flag, and restore the
 * header and action bar.
 */
package app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebViewAssetLoader;

import toast.Analytics;
import app.config.AppConfig;
import app.config.DefaultUrls;
import app.core.ThreadPools;
import app.events2.Nav;
import metrics.MetricsComponent;
import app.permissions.PermissionRequester;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.screenview.ContentPageScreenView;
import app.screenview.ExternalWebPageScreenView;
import app.screenview.ScreenViewTracker;
import app.screenview.WebPageScreenView;
import app.util.AndroidUtils;
import app.util.ApiSupport;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.UrlTemplateResolver;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.HtmlPage;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovWebView;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class WebViewFragment
        extends BaseNavigationFragment {

    protected AzimovWebView webView;
    /**
     * Set by loadContent to the final resolved URL, saved across recreation, and used by the "View
     * in Browser" item.
     */
    protected String currentUrl;
    /**
     * Captured in onStop and reapplied by WebViewHandler.onPageFinished whenever it is non-zero.
     */
    private int scrollY;
    private VideoView videoView;
    private ProgressBar progressBar;
    /**
     * True once loadContent has forced landscape. It is kept in saved state, and onResume and
     * onStop use it to request and release landscape.
     */
    private boolean landscapeRequested;
    private String landscapeKey = "LANDSCAPE_REQUESTED_KEY";
    private String urlKey = "URL_KEY";
    /**
     * Pending callback from the page's file chooser. It must get exactly one onReceiveValue, with
     * the chosen Uris or null, and is then cleared so the next chooser can start.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadCallback;
    /**
     * A "file:" URL of the photo file handed to the camera, reported to the page when the camera
     * result carries no data.
     */
    private String cameraFileUrl;
    /**
     * Content URI the camera app was given access to; its grant is revoked when the result
     * arrives.
     */
    private Uri cameraUri;
    private PermissionRequester cameraPermission = new PermissionRequester(Manifest.permission.CAMERA);
    private PermissionRequester storagePermission = new PermissionRequester(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Serves requests for "/content/..." on the asset loader's default domain
     * (appassets.androidplatform.net) from HtmlPage's cache directory. The content-page branch of
     * loadContent builds URLs that match this path.
     */
    final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
            .addPathHandler(
                    "/content/",
                    new WebViewAssetLoader.InternalStoragePathHandler(
                            Controller.getAppContext(),
                            HtmlPage.getCacheDir()))
            .build();

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    protected void onPostActivityCreated(
            Bundle bundle) {

        // The same views are looked up in onViewCreated; they are fetched again here from the
        // current root view.
        this.webView = (AzimovWebView) getView().findViewById(ResourceIds.webView);
        this.progressBar = (ProgressBar) getView().findViewById(ResourceIds.progressBar);
        
        String userAgent = AppConfig.userAgent();
        // The user agent is only overridden when config supplies a non-empty one; the twitter
        // branch of loadContent may override it again.
        if(!TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }

        this.webView.setWebViewClient(new WebViewFragment.WebViewHandler());
        this.webView.setWebChromeClient(new WebViewFragment.WebChromeHandler());
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(AppConfig.isWebviewEnableViewport());        
        this.webView.requestFocus(View.FOCUS_DOWN);
        this.webView.setHorizontalScrollBarEnabled(true);
        this.webView.setVerticalScrollBarEnabled(true);
        // With forced offline caching, the normal cache policy is used when the network is up and
        // cache-first otherwise. The mode is chosen once, at setup.
        if (AppConfig.isWebviewForceOfflineCaching()) {
            if (ApiSupport.isNetworkAvailable()) {
                this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }

        // request focus on touch so the page can take input
        this.webView.setOnTouchListener(
                (view, motionEvent) -> onWebViewTouch(view, motionEvent));
        // Downloads started by the page are only logged; nothing is fetched.
        this.webView.setDownloadListener((url, userAgentString, contentDisposition, mimetype, contentLength) -> {

            onWebDownload(url, userAgentString, contentDisposition, mimetype, contentLength);
        });

        Nav nav = getNavigationTarget();
        // For a force-login target with no authenticated attendee, login is requested instead of
        // loading; the LoginEvent later triggers loadContent through onAttendeeLogin.
        if (nav != null
                && nav.isForceLogin()
                && !AttendeeService.getInstance().isAuthenticated()) {
            AttendeeService.getInstance().requireLogin(
                    getActivity(),
                    null);
        } else {
            // A non-null result means saved web view history was restored from the bundle, so the
            // page is not loaded again.
            if (webView.restoreState(bundle) == null) {
                // Load the value for the webview
                loadContent();
            }
        }
    }

    /**
     * Picks the content source from the navigation target and loads it. It returns early without a
     * target or an activity. An external target that some app can open finishes the activity.
     * Otherwise the URL chain is tried first, and inline HTML or a stored page only when no URL at
     * all is found.
     */
    protected void loadContent() {
        final Nav navigationTarget = getNavigationTarget();
        if (navigationTarget == null) {
            return;
        }

        Activity act = getActivity();
        if (act == null) {
            return;
        }

        if (navigationTarget.isOpenExternally()) {
            Product.getInstance()
                    .getComponent(MetricsComponent.class)
                    .getAnalyticsTrackUseCase()
                    .track(new ExternalLinkClickEvent(navigationTarget));

            // The external URL is resolved through the product's template factory against the
            // application context before it is put into the intent.
            Context c = Controller.getAppContext();
            UrlTemplateResolver factory = Product.getInstance().createFactory();

            String url = factory.resolve(c, navigationTarget.getTargetUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager packageManager = c.getPackageManager();
            List<ResolveInfo> intentResolved = packageManager.queryIntentActivities(intent, 0);

            String fallbackUrl = navigationTarget.getFallbackUrl();
            // When no activity handles the resolved target URL and a fallback URL exists, the
            // intent's data is swapped for the resolved fallback, and the query below runs again.
            if (intentResolved.size() == 0) {
                if (AndroidUtils.hasText(fallbackUrl)) {
                    intent.setData(Uri.parse(factory.resolve(c, fallbackUrl)));
                }
            }

            intentResolved = packageManager.queryIntentActivities(intent, 0);
            if (intentResolved.size() > 0) {
                // The external app is started and the host activity is finished on the main
                // thread, so nothing is loaded in the web view.
                startActivity(intent);
                AndroidUtils.runOnMainThread(this::finishActivity);
                return;
            } else {
                // With no app for the intent, only a toast is shown and execution falls through,
                // so the same target is then loaded inside the web view.
                Analytics.toast()
                        .setMessage(StringRes.noAppForIntent)
                        .show();
            }
        }

        // Handle webview decorations for hiding actionbar
        if (navigationTarget.isHideActionbar()
                && act instanceof AppCompatActivity) {
            ActionBar ab = ((AppCompatActivity) act).getSupportActionBar();
            if (ab != null) {
                ab.hide();
            }
            // The header hidden here is made visible again in onPause; the action bar is shown
            // again in onStop.
            View header = act.findViewById(ResourceIds.activityHeader);
            if (header != null) {
                header.setVisibility(View.GONE);
            }
        }

        // Landscape
        if (navigationTarget.isForceLandscape()) {
            // Landscape is requested only once; the flag stops later calls, such as after login,
            // from requesting it again.
            if (!landscapeRequested) {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                landscapeRequested = true;
            }
        }

        currentUrl = navigationTarget.getTargetUrl();

        // Check for local resource
        String bundleFilename = navigationTarget.getBundleFilename();
        if(!TextUtils.isEmpty(bundleFilename)) {  
            // Check for local resource
            try {
                String[] list = getResources().getAssets().list("html");
                if(list!=null) {
                    if(Arrays.asList(list).contains(bundleFilename + ".html")) {
                        currentUrl = "file:///android_asset/html/" + bundleFilename + ".html";
                    }
                }
                
            } catch (IOException ex) {
                LogUtil.logDebug("WebView_F", ex.getMessage());
            }
        }
        

        // If the target gives no URL, the primary default URL is used, then the fallback default
        // URL.
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = DefaultUrls.getPrimaryUrl();
        }
        if (TextUtils.isEmpty(currentUrl)) {
            currentUrl = DefaultUrls.getFallbackUrl();
        }

        // The chosen URL, asset URL included, is passed through the template resolver before any
        // of the checks below.
        if (!TextUtils.isEmpty(currentUrl)) {
            // Resolve
            currentUrl = Product.getInstance().createFactory().resolve(
                    getSafeContext(),
                    currentUrl);
            if (currentUrl.contains(".pdf")) {
                if (AppConfig.isWebviewOpenPdfInGoogledrive()) {
                    currentUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + currentUrl;
                }
            }
            if (currentUrl.contains("twitter.com")) {
                // This local variable shadows the field and starts again from the raw, unresolved
                // target URL; the field keeps the resolved value.
                String currentUrl = navigationTarget.getTargetUrl();
                if (currentUrl.contains("twitter.com")) {
                    currentUrl = "https://mobile.twitter.com/" + currentUrl.substring(currentUrl.indexOf("twitter.com") + 11);
                    if (currentUrl.contains("//#!/")) {
                        currentUrl = currentUrl.replace("//#!/", "/");
                    }
                    // A fixed mobile user agent is set on the web view for this load and stays for
                    // later loads in the same view.
                    webView.getSettings().setUserAgentString(
                            "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
                }
                loadUrlWithPostData(currentUrl, null);
            } else if (isVideoUrl(currentUrl)) {
                // Video URLs are played in the VideoView instead of the web view; see isVideoUrl
                // for what counts as video.
                playVideo(
                        Uri.parse(currentUrl));
            } else {
                // Handle the nav "go back"
                this.webView.allowBackNavigation = navigationTarget.canGoBack();

                // When the target carries post data, loadUrlWithPostData sends it as a POST body;
                // otherwise the URL is loaded with a GET.
                String html = navigationTarget.getPostData();
                loadUrlWithPostData(
                        currentUrl,
                        html);
            }
        } else if (!TextUtils.isEmpty(navigationTarget.getHtml())) {
            // Reached only when no target, primary or fallback URL exists. The HTML is loaded with
            // the android_asset base, so relative references resolve against bundled assets.
            String html = navigationTarget.getHtml();
            webView.loadDataWithBaseURL(
                    "file:///android_asset/",
                    html,
                    "text/html",
                    "utf-8",
                    null);
        } else if (navigationTarget.getPage() > -1) {
            long pageId = navigationTarget.getPage();
            HtmlPage htmlPage = new HtmlPage(pageId);
            File file = htmlPage.getHtmlFile();
            String url = "https://appassets.androidplatform.net/content/" + pageId + ".html";

            // A missing file is written on the disk pool, which loads the URL once it is written.
            // An existing file is loaded as it is, without fresh content.
            if (!file.exists()) {
                ThreadPools.getDiskPool().executeRunnable(() -> writeHtmlToFile(htmlPage, file, url));
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Runs on a disk-pool thread. Null page content writes and loads nothing, and a write failure
     * is only logged.
     */
    private void writeHtmlToFile(HtmlPage htmlPage, File file, String url) {
        String html = htmlPage.getContent();
        if (html != null) {
            // Each quoted triple-slash reference becomes an app-scheme URL. For example,
            // href="///agenda" becomes href="<appScheme>:///agenda", which
            // shouldOverrideUrlLoading then sends to WebLinkOpener.
            html = html.replaceAll(
                    "\"\\/\\/\\/",
                    "\"" + getString(StringRes.appScheme) + ":///");
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeUtf8(html);

                // The load is posted to the main thread because this method runs on the disk pool,
                // and the web view is driven from the main thread.
                AndroidUtils.runOnMainThread(
                        () -> loadUrlInWebView(url));
            } catch (IOException e) {
                LogUtil.logDebug("WebView_F", e.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent intent) {
        // 13242 is the camera request from openFileChooserIntent, and 1 is the image picker
        // request. Any other code is ignored.
        if (requestCode == 13242 || requestCode == 1) {
            if (intent != null) {
                // The URI grant given to the camera app is revoked as soon as a result intent
                // comes back.
                AndroidUtils.revokeUriAccess(intent, cameraUri);
            }
            // Determine the content in the intent
            if (filePathCallback != null) {
                Uri[] result = null;

                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null
                            || intent.getData() == null) {
                        // no data returned, so use the photo taken with the camera
                        if (cameraFileUrl != null) {
                            // A camera capture that returns no data is reported as the file URL
                            // recorded before the camera was started.
                            result = new Uri[]{Uri.parse(cameraFileUrl)};
                        }
                    } else {
                        result = new Uri[]{Uri.parse(intent.getDataString())};
                    }
                }
                filePathCallback.onReceiveValue(result);
                // The callback is cleared after its single answer, so a later chooser request
                // starts fresh.
                filePathCallback = null;
            } else if (uploadCallback != null) {
                Uri result = null;

                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null
                            || intent.getData() == null) {
                        // no data returned, so use the photo taken with the camera
                        if (cameraFileUrl != null) {
                            result = Uri.parse(cameraFileUrl);
                        }
                    } else {
                        result = Uri.parse(intent.getDataString());
                    }
                }

                uploadCallback.onReceiveValue(result);
                uploadCallback = null;

            }
        }
    }

    private void finishActivity() {
        Activity act = getActivity();
        if (act != null) {
            act.finish();
        }
    }

    private void loadUrlInWebView(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onPause() {
        Activity act = getActivity();
        if (act != null) {// restore the header
            View header = act.findViewById(ResourceIds.activityHeader);
            if (header != null) {
                header.setVisibility(View.VISIBLE);
            }
        }

        // The web view's own pause comes before the base fragment pause. The header is shown again
        // even when this fragment did not hide it.
        this.webView.onPause();
        super.onPause();
    }

    @Override
    public boolean usesEventBusOnResume() {
        return true;
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeLogin(
            AttendeeService.LoginEvent loginEvent) {
        // Reloads after a login event, which finishes the force-login path begun in
        // onPostActivityCreated.
        loadContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run and add the "View in Browser" item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // Landscape that this fragment requested, and that onStop gave back, is taken again.
        if (landscapeRequested) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // A screen view is recorded on every resume, not only on the first load.
        postContentEvent();
    }

    /**
     * External targets are tracked first, then content pages (page id above -1), and all other
     * targets as plain web pages.
     */
    protected void postContentEvent() {
        Nav nav = getNavigation();
        if (nav != null) {
            ScreenViewTracker.trackScreenView(
                    nav.isOpenExternally()
                            ? new ExternalWebPageScreenView(nav)
                            : nav.getPage() > -1
                            ? new ContentPageScreenView(nav, new HtmlPage(nav.getPage()))
                            : new WebPageScreenView(nav));
        }
    }

    @Override
    public void onStop() {
        // Stops a video started by playVideo and shows the footer that playVideo hid.
        if (this.videoView != null) {
            this.videoView.stopPlayback();
            AndroidUtils.showFooter(this.getActivity());
        }

        if (this.webView != null) {
            // Saved so onPageFinished can return to the same position after the page loads again.
            this.scrollY = this.webView.getScrollY();
        }

        // Reset orientation
        if (this.landscapeRequested) {
            // Goes back to sensor orientation when this fragment requested landscape. The flag
            // stays set, so onResume requests landscape again.
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // Restore the Actionbar
        ActionBar ab = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (ab != null) {
            ab.show();
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(
            View v,
            Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        this.videoView = (VideoView) v.findViewById(ResourceIds.videoView);
        this.webView = (AzimovWebView) v.findViewById(ResourceIds.webView);
        this.progressBar = (ProgressBar) v.findViewById(ResourceIds.progressBar);

        // The black root background shows around the VideoView while a video plays.
        v.setBackgroundColor(Color.BLACK);

        // Only keys that were actually saved are read back, so fields keep their defaults on a
        // first start.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(landscapeKey)) {
                landscapeRequested = savedInstanceState.getBoolean(landscapeKey);
            }
            if (savedInstanceState.containsKey(urlKey)) {
                currentUrl = savedInstanceState.getString(urlKey);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag, the URL and the web view's history share one bundle; restoreState in
        // onPostActivityCreated reads the history back.
        outState.putBoolean(landscapeKey, landscapeRequested);
        outState.putString(urlKey, currentUrl);
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.webViewFragment, container,
                false);
    }

    /**
     * Builds an ACTION_SEND intent typed message/rfc822 from the parts of a mailto link, with the
     * recipient wrapped in a one-element array.
     */
    protected Intent createEmailIntent(
            String emailAddress,
            String subject,
            String body,
            String cc) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_CC, cc);
        emailIntent.setType("message/rfc822");
        return emailIntent;
    }

    /**
     * The URL is passed through AndroidUtils.withHttps first. A null or empty body means a plain
     * load, and anything else is POSTed.
     */
    public void loadUrlWithPostData(
            String url,
            String html) {
        String updatedUrl = AndroidUtils.withHttps(url);
        if (html == null || html.length() == 0) {
            this.webView.loadUrl(updatedUrl);
        } else {
            // The body is sent as raw bytes.
            this.webView.postUrl(
                    updatedUrl,
                    html.getBytes());
        }
    }

    protected boolean isVideoUrl(
            String url) {
        // The match is case-sensitive and takes the whole URL, so clip.MP4 or a.mp4?x=1 is not
        // treated as video.
        return url.endsWith(".m3u8")
                || url.startsWith("rtsp://")
                || url.endsWith(".mp4");
    }

    /**
     * Video prepared.
     *
     * @param progressDialog the progress dialog
     * @param mediaPlayer    the media player
     */
    private static void onVideoPrepared(
            ProgressDialog progressDialog,
            MediaPlayer mediaPlayer) {
        // The loading dialog is closed before playback starts.
        progressDialog.dismiss();
        mediaPlayer.start();
    }

    /**
     * Shows the web view again when the video fails to play.
     *
     * @param progressDialog the progress dialog
     * @param mediaPlayer    the media player
     * @param i              the error type
     * @param i11            the extra error code
     * @return always false
     */
    private boolean onVideoError(
            ProgressDialog progressDialog,
            MediaPlayer mediaPlayer,
            int i,
            int i11) {

        // The web view comes back and the video view is hidden. Returning false lets VideoView go
        // on with its own error handling.
        this.webView.setVisibility(View.VISIBLE);
        this.videoView.setVisibility(View.GONE);
        progressDialog.dismiss();
        AndroidUtils.showFooter(this.getActivity());
        return false;
    }

    /**
     * Swaps the web view for the VideoView and hides the footer. An indeterminate progress dialog
     * then stays up until the player is prepared or fails, and playback starts only once it is
     * prepared.
     */
    protected void playVideo(
            Uri uri) {

        AndroidUtils.hideFooter(this.getActivity());

        this.webView.setVisibility(View.GONE);
        this.videoView.setVisibility(View.VISIBLE);

        this.videoView.setVideoURI(uri);

        MediaController mediaController = new MediaController(this.getActivity());
        mediaController.setAnchorView(videoView);
        this.videoView.setMediaController(mediaController);

        final ProgressDialog progressDialog = ProgressDialog.show(
                this.getActivity(),
                this.getString(StringRes.loadingTitle),
                this.getString(StringRes.loadingMessage),
                true);

        this.videoView.setOnErrorListener(
                (mediaPlayer, i, i1) -> WebViewFragment.this.onVideoError(
                        progressDialog,
                        mediaPlayer,
                        i,
                        i1));

        this.videoView.setOnPreparedListener(
                (mediaPlayer) -> WebViewFragment.this.onVideoPrepared(
                        progressDialog,
                        mediaPlayer));
    }

    /**
     * The option order fixes the indexes used by onFileChooserItemSelected: 0 is camera, 1 is
     * gallery, 2 is cancel.
     */
    private void showFileChooserDialog() {
        final String[] options = new String[]{
                getString(StringRes.optionCamera),
                getString(StringRes.optionGallery),
                getString(StringRes.optionCancel)
        };
        // Cancelling through the option or the back key reaches onFileChooserCancelled, which
        // releases the pending page callback.
        final DialogInterface.OnClickListener onClickListener = this::onFileChooserItemSelected;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(StringRes.fileChooserTitle);
        builder.setItems(options, onClickListener);
        builder.setOnCancelListener(this::onFileChooserCancelled);
        builder.show();
    }

    private void onFileChooserItemSelected(
            DialogInterface dialog,
            int which) {
        switch (which) {
            case 0:
                // Without permission, a request with a rationale is made under code 8 for the
                // camera or 7 for storage, and onRequestPermissionsResult goes on from there.
                if (this.cameraPermission.allGranted()) {
                    openFileChooserIntent();
                } else {
                    this.cameraPermission.requestWithMessageRes(StringRes.cameraRationale, this, 8);
                }
                break;
            case 1:
                if (this.storagePermission.allGranted()) {
                    ImageUtil.openImagePicker(this, 1);
                } else {
                    this.storagePermission.requestWithMessageRes(StringRes.storageRationale, this, 7);
                }
                break;
            default:
                // Cancel goes through dialog.cancel() so the cancel listener completes the page
                // callback with null.
                dialog.cancel();
        }

    }

    private void onFileChooserCancelled(
            DialogInterface dialog) {
        // Both callbacks get null so the page's chooser does not wait for a result that will never
        // come.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
            this.filePathCallback = null;
        }
        if (this.uploadCallback != null) {
            this.uploadCallback.onReceiveValue(null);
            this.uploadCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 7 and 8 match the requests made in onFileChooserItemSelected. A denial asks again
        // with the same rationale message.
        switch (requestCode) {
            case 7:
                if (this.storagePermission.allResultsGranted(grantResults)) {
                    ImageUtil.openImagePicker(this, 1);
                } else {
                    this.storagePermission.requestWithMessageRes(StringRes.storageRationale, this, 7);
                }
                break;
            case 8:
                if (this.cameraPermission.allResultsGranted(grantResults)) {
                    openFileChooserIntent();
                } else {
                    this.cameraPermission.requestWithMessageRes(StringRes.cameraRationale, this, 8);
                }
        }
    }

    /**
     * Both the intent and its target file are needed. The content URI is kept for revoking access
     * and the file URL for results with no data. For example, /x/y.jpg is recorded as
     * file:/x/y.jpg.
     */
    private void openFileChooserIntent() {
        ImageUtil.CameraIntentResult cameraResult =
                ImageUtil.createCameraIntent(
                        requireContext(),
                        getString(StringRes.cameraChooserTitle));

        if (cameraResult.intent != null
                && cameraResult.file != null) {
            cameraUri =
                    AndroidUtils.getFileUri(
                            Controller.getAppContext(),
                            cameraResult.file);
            cameraFileUrl = "file:" + cameraResult.file.getAbsolutePath();
            startActivityForResult(cameraResult.intent, 13242);
        } else {
            // When the camera intent cannot be built, only a toast is shown and the page callback
            // stays pending.
            Analytics.toast()
                    .setMessage(cameraResult.errorMessage)
                    .show();
        }
    }

    private static boolean onWebViewTouch(
            View view,
            MotionEvent motionEvent) {
        int pressedAction = motionEvent.getAction();
        // This works out to asking for focus when the action is a down or up and the view is not
        // already focused.
        if (!(pressedAction != MotionEvent.ACTION_DOWN && pressedAction != MotionEvent.ACTION_UP || view.hasFocus())) {
            view.requestFocus();
        }

        // Returning false leaves the touch unconsumed, so the web view still scrolls and clicks.
        return false;
    }

    private static void onWebDownload(
            String url,
            String userAgentString,
            String contentDisposition,
            String mimetype,
            long contentLength) {

        // Only the URL and MIME type are logged.
        LogUtil.logDebug(
                "WebView_F",
                "url: " + url + "\nmimetype: " + mimetype);
    }

    @Override
    public void onCreateOptionsMenu(
            Menu menu,
            MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The item is added only when config enables it and loadContent has already set a URL.
        if (AppConfig.isOpenInBrowserMenuOption()
                && !TextUtils.isEmpty(currentUrl)) {
            Drawable icon = ContextCompat.getDrawable(
                    requireActivity(),
                    DrawableResIds.viewInBrowserIcon);
            Theme.applyTint(getSafeContext(), icon, ColorResIds.iconTint);
            menu.add("View in Browser")
                    .setIcon(icon)
                    .setOnMenuItemClickListener(this::onViewInBrowserSelected)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    private boolean onViewInBrowserSelected(
            MenuItem menuItem) {
        // The current URL is passed through withHttps and opened with ACTION_VIEW; returning true
        // marks the click as handled.
        Intent startBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(AndroidUtils.withHttps(currentUrl)));
        startActivity(startBrowser);
        return true;
    }

    /**
     * Sub class the WebChromeClient to add in progress and file chooser handling
     */
    protected class WebChromeHandler
            extends WebChromeClient {

        /**
         * Last progress value shown; the bar is hidden again at 100.
         */
        private int progress;

        @Override
        public void onProgressChanged(
                WebView view,
                int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (!paused) {// only show if we are not paused
                if (newProgress != progress) {
                    // The bar is made visible only when no progress has been recorded yet.
                    if (progress == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (newProgress < 100) {
                        progressBar.setProgress(newProgress);
                    } else {// done
                        progressBar.setVisibility(View.GONE);
                    }

                    progress = newProgress;
                }
            } else {// hide
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {

            // A request still pending is answered with null first, because only one callback is
            // kept at a time.
            if (WebViewFragment.this.filePathCallback != null) {
                WebViewFragment.this.filePathCallback.onReceiveValue(null);
                WebViewFragment.this.filePathCallback = null;
            }
            WebViewFragment.this.filePathCallback = filePathCallback;
            showFileChooserDialog();
            // Returning true tells the web view this fragment will answer the callback.
            return true;
        }
    }

    /**
     * Restores the scroll position, serves local content and routes links.
     */
    protected class WebViewHandler
            extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            
            // The scroll saved in onStop is applied after every page that finishes, not only the
            // first.
            if (WebViewFragment.this.scrollY != 0) {
                view.scrollTo(0, WebViewFragment.this.scrollY);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(
                WebView view,
                WebResourceRequest request) {
            // Every request goes through the asset loader. It returns null for URLs outside its
            // domain and path, so those load normally.
            return assetLoader.shouldInterceptRequest(request.getUrl());
        }

        /**
         * The checks run in order: mailto, a live activity, video, app scheme, tel, Play Store, an
         * app registered for the host, PDF, and finally loading in place. Each branch that handles
         * the URL returns true.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                WebResourceRequest request) {

            String url = request.getUrl().toString();

            // A mailto link opens an email intent and reloads the page. Without an activity, it
            // falls through to the later checks.
            if (MailTo.isMailTo(url)) {
                Activity activity = getActivity();
                if (activity != null) {
                    final MailTo mailTo = MailTo.parse(url);
                    Intent i = createEmailIntent(
                            mailTo.getTo(),
                            mailTo.getSubject(),
                            mailTo.getBody(),
                            mailTo.getCc());
                    activity.startActivity(i);
                    view.reload();
                    return true;
                }
            }

            Uri uri = Uri.parse(url);
            Activity activity = getActivity();
            if (activity == null
                    || activity.isFinishing()) {
                // Returning false lets the web view load the URL itself when there is no live
                // activity.
                return false;
            }

            if (isVideoUrl(url)) {
                AndroidUtils.WebLinkOpener
                        .forUrl(getActivity(), url)
                        .hideTitleBar()
                        .setShowCloseButton(true)
                        .open();
                return true;
            }

            // Links in the app's own scheme, including those made by writeHtmlToFile, go to
            // WebLinkOpener.
            String appScheme = getString(StringRes.appScheme);
            if (appScheme
                    .equalsIgnoreCase(uri.getScheme())) {
                AndroidUtils.WebLinkOpener
                        .forUrl(getActivity(), url)
                        .open();
                return true;
            }

            if (url.startsWith("tel:")) {
                AndroidUtils.dialNumberChooser(
                        WebViewFragment.this.getActivity(),
                        getString(StringRes.callTitle),
                        uri);
                return true;
            }

            // Play Store app pages are forced out of the web view.
            if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                AndroidUtils.WebLinkOpener
                        .forUrl(getActivity(), url)
                        .forceExternal()
                        .open();
                return true;
            }

            // The intent goes to another app only when the default handler's filter lists this
            // URI's host. A handler that lists no authorities, such as one that accepts every web
            // link, does not match.
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
            ResolveInfo resolveInfoMap = activity.getPackageManager()
                    .resolveActivity(mapIntent, PackageManager.GET_RESOLVED_FILTER | PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfoMap != null
                    && resolveInfoMap.filter != null
                    && resolveInfoMap.filter.hasDataAuthority(uri)) {
                activity.startActivity(mapIntent);
                return true;
            }
            
            // PDF links not already wrapped go through the Drive viewer when config allows it, and
            // to openPdf otherwise.
            if (url.contains(".pdf")
                    && !url.contains("drive.google.com/viewerng/viewer?")) {
                if (AppConfig.isWebviewOpenPdfInGoogledrive()) { 
                    url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
                } else {
                    AndroidUtils.openPdf(url, getActivity());
                    return true; // don't open it in a WebView
                }                
            }
            
            // Every other link is loaded in this view after withHttps; returning true means the
            // web view does not load it a second time.
            view.loadUrl(AndroidUtils.withHttps(url));
            return true;
        }
    }
}
