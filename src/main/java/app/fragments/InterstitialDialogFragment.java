/*
 * Shows a full-screen interstitial image in a dialog and reports impressions and clicks through
 * the analytics use case. onCreate fetches the tracker and onViewCreated finds the views and hides
 * the container. Each onResume builds a drawable off the main thread, which onPause cancels by
 * clearing the shared disposables. When a drawable arrives the container is made visible. When
 * none can be produced, or the skip button is tapped, the attached Listener's onClosed is called
 * and the host decides how to close the dialog.
 */
package app.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;

import app.util.AndroidUtils;
import app.util.ImageUtil;
import app.util.LogUtil;

import game.ActionType;
import game.GameManager;

import java.lang.ref.WeakReference;

import metrics.MetricsComponent;

import app.config.AppConfig;
import config.InterstitialConfig;
import app.config.SemanticsStrings;

import app.res.ColorResIds;
import app.res.DimenIds;
import app.res.IntegerRes;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StyleResIds;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import analytics.AnalyticsTrackUseCase;

public class InterstitialDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreate, so it must not be used before then; both the impression and the click
     * events go through it.
     */
    private AnalyticsTrackUseCase adLoader;
    private ImageView image;

    private RelativeLayout container;
    private TextView skipButton;
    private Bitmap background;

    /**
     * Holds the current image load. clear() in onPause disposes it but keeps the container
     * reusable, so the next onResume can add a new load.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Weak so the fragment does not keep the host alive. It starts empty, so get() returns null
     * until onAttach finds a Listener host, and every caller null-checks the result.
     */
    private WeakReference<Listener> listener = new WeakReference<>(null);

    @Override
    public void onCreate(Bundle bundle) {
        // DialogFragment applies the style when it builds the dialog, which happens after
        // onCreate, so setStyle has to run here.
        super.onCreate(bundle);

        // Set the style of the fragment
        setStyle(STYLE_NO_TITLE, StyleResIds.dialogStyle);

        // Our loader
        this.adLoader = Product
                .getInstance()
                .getComponent(MetricsComponent.class)
                .getAnalyticsTrackUseCase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(LayoutIds.interstitialLayout, parent, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement Listener, the reference stays empty and close requests
        // are dropped.
        if (context instanceof Listener) {
            listener = new WeakReference<>((Listener) context);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Find our views
        this.container = view.findViewById(ResourceIds.interstitialContainer);
        // The image and the skip button are searched inside the container, so the layout must nest
        // them under it.
        this.image = container.findViewById(ResourceIds.interstitialImage);
        this.skipButton = container.findViewById(ResourceIds.interstitialSkipButton);

        // Our container
        container.setVisibility(View.GONE);

        // Draw behind the system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later the window is told not to fit system windows, so content lays
            // out edge to edge; getDialog() and getWindow() can both return null, hence the two
            // checks.
            var dialog = getDialog();

            if (dialog != null) {
                var window = dialog.getWindow();

                if (window != null) {
                    window.setDecorFitsSystemWindows(false);
                }
            }
        } else {
            // Older releases get the same stable full-screen layout through the system UI flags on
            // the container.
            container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onResume() {
        // Every resume reloads the image and reinstalls both click listeners, because onPause
        // cancelled any load still in flight.
        super.onResume();

        // Show this interstitial
        showInterstitial();
    }

    /**
     * After clear(), a drawable that finishes later is never delivered, so showImage cannot touch
     * a paused fragment's views.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Unsubscribe
        disposables.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clear the drawable from the ImageView
        if (image != null) image.setImageBitmap(null);

        // Recycle and dereference the decoded bitmap when view is destroyed
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
    }

    /**
     * Show this interstitial
     */
    private void showInterstitial() {
        // Load the image
        requestImage();

        // Set up the skip button
        setupSkipButton();

        // The URL for this interstitial
        var url = InterstitialConfig.getClickUrl();

        // Clicked interstitial
        image.setOnClickListener((view) -> onImageClicked(url, view));
    }

    /**
     * Runs on the io scheduler. A landscape bitmap is only tried while the app is in landscape;
     * the portrait bitmap serves portrait and is also the fallback for landscape; the drawable
     * named in the config is the last resort. If this returns null, RxJava's map reports an error,
     * which the error branch turns into a close request.
     */
    private Drawable createDrawable(final ImageUtil.ImageSize imageSize) {
        final var context = Controller.getAppContext();
        final var res = context.getResources();

        // 1. Try build a landscape bitmap
        Bitmap bitmap = null;

        // Example: on a 1080x1920 portrait screen this branch is skipped and
        // getPortraitBitmap(1080, 1920) is asked directly.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bitmap = InterstitialConfig.getLandscapeBitmap(imageSize.getWidth(), imageSize.getHeight());
        }

        // 2. Bitmap is empty so try build a portrait
        if (bitmap == null) {
            bitmap = InterstitialConfig.getPortraitBitmap(imageSize.getWidth(), imageSize.getHeight());
        }

        // 3. Use a drawable as fall back
        if (bitmap == null) {
            var name = InterstitialConfig.getImageResourceName();
            return ResourceUtils.getDrawableByName(context, name);
        }

        // Build a drawable
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * The url was read once in showInterstitial. Only a non-empty url opens the page and counts an
     * internal click, but the analytics click event is sent either way, even for a null or empty
     * url.
     */
    private void onImageClicked(final String url, View view) {
        // Clicked thru to an advertiser's webpage
        if (AndroidUtils.hasText(url)) {
            // Open the url
            AndroidUtils.openUrl(getActivity(), url);

            // Track the click internally
            GameManager.getInstance().track(ActionType.INTERSTITIAL_CLICK);
        }

        // Request click
        adLoader.track(new AdInterstitialClickEvent(url));
    }

    /**
     * onResume can run before layout, when the ImageView still measures 0; if either side is 0,
     * both are replaced by the screen size. Example: 0x0 becomes the full screen width and height.
     */
    private void requestImage() {
        int width = image.getWidth();
        int height = image.getHeight();

        if (width == 0 || height == 0) {
            width = ImageUtil.getScreenWidth(Controller.getAppContext());
            height = ImageUtil.getScreenHeight(Controller.getAppContext());
        }

        // The image for the interstitial
        var imageSize = new ImageUtil.ImageSize(width, height);

        // The drawable is built on an io thread and delivered on the main thread because showImage
        // touches views. The error branch logs and then calls showImage(null), so a failed load
        // takes the same close path as a missing image.
        disposables.add(Observable
                .just(imageSize)
                .map(this::createDrawable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showImage, err -> {
                    onLoadError(err);
                    showImage(null);
                }));
    }

    /**
     * Errors are only logged here. The container stays GONE and the caller then asks the listener to close.
     */
    private static void onLoadError(Throwable err) throws Exception {
        // Log the load error
        LogUtil.logDebug("InterstitialDialogFragment", err.getMessage());
    }

    /**
     * A null drawable, or views that are gone, asks the listener to close and records no
     * impression. The impression is tracked only after the container has been made visible.
     */
    private void showImage(final Drawable drawable) {
        if (image == null || drawable == null) {
            var listener = this.listener.get();

            if (listener != null) {
                listener.onClosed();
            }

            return;
        }

        // Set the image
        image.setImageDrawable(drawable);

        // Show
        container.setVisibility(View.VISIBLE);

        // Increment the impression count
        adLoader.track(new AdInterstitialImpressionEvent());
    }

    /**
     * When the feature is off, the button is left exactly as the layout defines it, with no click
     * listener. Its text size, style and alignment come from the theme, with the resource defaults
     * used when the theme has none.
     */
    private void setupSkipButton() {
        // Only when the skip button is enabled
        if (AppConfig.isInterstitialSkipButtonEnabled()) {
            final var context = requireContext().getApplicationContext();

            skipButton.setBackgroundColor(Theme.getColor(context, ColorResIds.skipBackgroundColor));
            skipButton.setText(SemanticsStrings.interstitialSkipButtonTitle());
            skipButton.setTextSize(Theme.getDimenWithDefault("interstitial_skip_textSize", DimenIds.defaultSkipTextSize));
            skipButton.setTypeface(null, Theme.getIntWithDefault("interstitial_skip_textStyle", IntegerRes.defaultSkipTextStyle));
            skipButton.setTextColor(Theme.getColor(context, ColorResIds.skipTextColor));

            // This has to reference the parent
            var layoutParams = skipButton.getLayoutParams();

            // addRule(int) takes a rule with no anchor view, so the themed alignment value must be
            // a parent-relative rule; other layout param types are left unaligned.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                var rLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                rLayoutParams.addRule(Theme.getIntWithDefault("interstitial_skip_textAlign", IntegerRes.defaultSkipTextAlign));
            }

            // Set onClick
            skipButton.setOnClickListener(this::onSkipClicked);
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does not dismiss the dialog itself; it only tells the listener, and nothing happens without
     * one.
     */
    private void onSkipClicked(View view) {
        // Fire the listener
        var listener = this.listener.get();

        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Passes the event through unchanged
     */
    private static AdInterstitialImpressionEvent keepDismissRequest(AdInterstitialImpressionEvent event) {
        return event;
    }

    /**
     * Passes the event through unchanged
     */
    private static AdInterstitialClickEvent keepAdRequest(AdInterstitialClickEvent event) {
        return event;
    }

    /**
     * Implemented by the hosting context that onAttach receives. It fires both on skip and when no
     * image can be shown.
     */
    public interface Listener {
        /**
         * Fired when the interstitial should be closed
         */
        void onClosed();
    }
}
