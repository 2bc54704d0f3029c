package com.selbero.azimov.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.Downloadable;
import com.selbero.azimov.model.Theme;

import app.social.types.LinkMode;

import app.util.AndroidUtils;
import app.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.navigation.NavigationHost;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import analytics.EventDispatcher;

import ui.BannerClick;
import ui.BannerShown;

import game.ActionType;
import game.GameManager;

import app.config.AppConfig;

import app.res.ColorResIds;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import com.pritelor.core.model.Product;

import metrics.MetricsComponent;

/**
 * A ViewFlipper that rotates through downloadable banner images
 */
public class AdGallery extends ViewFlipper {

    /**
     * Milliseconds, shared by the slide-in and slide-out animations.
     */
    private long animationDuration = 500;
    private final FragmentActivity activity;
    private BannerListener listener;

    protected List<Downloadable> banners;
    protected long intervalMillis;
    /**
     * Both indices start at -1. The first showNextBanner moves current to 0 with previous still
     * -1, so no transition runs for the first banner.
     */
    protected int previousIndex = -1;
    protected int currentIndex = -1;
    /**
     * scheduleRotation creates a timer only when this one reports disposed.
     */
    private Disposable timer = Disposables.disposed();
    /**
     * Set on the main thread while a banner's download has not called back.
     */
    private boolean downloading;

    public interface BannerListener {
        /**
         * Called after the first banner is shown
         *
         * @param adGallery - the sending ad gallery
         */
        public void onBannerShown(View adGallery);
    }

    private final EventDispatcher bannerDispatcher;
    private final boolean showImages;
    private final boolean showTitles;

    /**
     * Constructor
     *
     * @param parent     - the parent fragment
     * @param banners     - the list of banners
     * @param intervalMillis - the time interval between banner changes
     * @param listener - notified when the first banner is shown
     */
    public AdGallery(Fragment parent, List<Downloadable> banners, long intervalMillis, BannerListener listener) {
        this(parent, banners, intervalMillis);
        this.listener = listener;
    }

    /**
     * Constructor
     *
     * @param parent     - the parent fragment
     * @param banners     - the list of banners
     * @param intervalMillis - the time interval between banner changes
     */
    public AdGallery(Fragment parent, List<Downloadable> banners, long intervalMillis) {
        super(parent.getActivity());
        this.activity = parent.getActivity();
        this.banners = banners;
        this.intervalMillis = intervalMillis;
        LinkMode linkMode = LinkMode.INDEPENDENT;
        if (parent instanceof NavigationHost) {
          linkMode = ((NavigationHost) parent).getLinkMode();
        }
        showImages = AndroidUtils.isLandscapeMode(activity, linkMode);
        showTitles = AndroidUtils.isTabletLayout(activity, linkMode);
        Product product = Product.getInstance();
        this.bannerDispatcher = product.getComponent(MetricsComponent.class).getEventDispatcher();
        // The first download starts at construction. An empty list shows nothing.
        if (banners.size() > 0) {
            showNextBanner();
        }
    }

    /**
     * Called when the view is attached
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching starts no timer with fewer than two banners, but showBitmap can still start
        // one while attached.
        if (banners.size() < 2) {
            return;
        }
        startRotation();
    }

    /**
     * Stop the banner timer after detaching the windows
     */
    @Override
    protected void onDetachedFromWindow() {
        // The timer is disposed before super so no tick lands after detach. If super throws,
        // flipping is stopped instead.
        timer.dispose();
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {
            stopFlipping();
        }
    }

    public void cancelTimer() {
        timer.dispose();
    }

    /**
     * Starts the rotating ad listener
     */
    protected void startRotation() {
        scheduleRotation();
    }

    /**
     * Show the transition to the next banner image
     */
    protected void transitionToBanner() {
        // No-op until a previous banner exists that differs from the current one.
        if (previousIndex != -1 && previousIndex != currentIndex) {
            if (AppConfig.isWhatsonBannerSliding()) {
                setInAnimation(createSlideInAnimation());
                setOutAnimation(createSlideOutAnimation());
            }
            // Forward steps use showNext, and a wrap jumps to the first child. With 3 banners,
            // going from index 2 to 0 calls setDisplayedChild(0).
            if (previousIndex < currentIndex) {
                showNext();
            } else {
                setDisplayedChild(0);
            }
            // BannerShown is dispatched only from here, so the very first banner shown is never
            // reported.
            loadCurrentBanner();
        }
    }

    /**
     * Show the next banner
     */
    protected void showNextBanner() {
        // A tick while the current banner is still downloading leaves it in place, so its bitmap
        // lands in its own view.
        if (downloading) {
            return;
        }
        previousIndex = currentIndex;
        currentIndex += 1;
        // Wraps around: with 3 banners the index runs 0, 1, 2, 0.
        if (currentIndex >= banners.size()) {
            currentIndex = 0;
        }

        // Once every banner has a child view, the existing views are reused. Until then, the
        // banner at the new index is downloaded.
        if (getChildCount() == banners.size()) {
            startRotation();
            transitionToBanner();
        } else {
            downloading = true;
            banners.get(currentIndex).download(activity, showImages, showTitles,
                (path, bitmap, remote) -> onBannerLoaded(path, bitmap, remote));
        }
    }

    /**
     * Called once the banner has been downloaded
     *
     * @param bitmap - the downloaded image
     */
    private void onBannerLoaded(String path, Bitmap bitmap, boolean remote) {
        // A null bitmap shows nothing and does not notify the listener.
        if (bitmap != null) {
            AndroidUtils.runOnMainThread(() -> showBitmap(bitmap));
        }
        AndroidUtils.runOnMainThread(() -> downloading = false);
    }

    private void showBitmap(Bitmap bitmap) {
        getCurrentBannerImageView().setImageBitmap(bitmap);
        transitionToBanner();
        // A gallery that is not in a window starts no timer; attaching starts it.
        if (isAttachedToWindow()) {
            startRotation();
        }
        // The listener hears only about the banner at index 0.
        if (listener != null && currentIndex == 0) {
            listener.onBannerShown(this);
        }
    }

    /**
     * Get the current banner image view
     *
     * @return the image view at the current index
     */
    protected ImageView getCurrentBannerImageView() {
        // Views are created lazily as the index passes the existing children. The tag stores the
        // banner index for the click listener.
        if (currentIndex >= getChildCount()) {
            ImageView bannerImageView = new ResizableImageView(getContext(), null);
            bannerImageView.setBackgroundColor(Theme.getColor(getContext(), ColorResIds.bannerBackground));
            bannerImageView.setOnClickListener(bannerClickListener);
            bannerImageView.setTag(currentIndex);
            addView(bannerImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return bannerImageView;
        } else {
            return (ImageView) getChildAt(currentIndex);
        }
    }

    /**
     * The banner on click listener
     */
    private final OnClickListener bannerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();
            Downloadable downloadable = banners.get(index);
            // The title is used as the link. The click event is dispatched even when it is empty,
            // but tracking and opening the link need non-empty text.
            String url = downloadable.getTitle();
            BannerClick bannerClick = new BannerClick(downloadable);
            bannerDispatcher.dispatch(
                bannerClick,
                event -> event
            );
            if (TextUtils.isEmpty(url)) {
                return;
            }
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("serial", downloadable.getVersion());
            GameManager.getInstance().trackWithParams(ActionType.BANNER_CLICK, params);
            AndroidUtils.WebLinkOpener linkOpener = AndroidUtils.WebLinkOpener.forUrl(activity, url);
            linkOpener.open();
        }
    };

    /**
     * Create a slide in animation
     *
     * @return the animation to use
     */
    private Animation createSlideInAnimation() {
        Animation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inAnimation.setDuration(animationDuration);
        inAnimation.setInterpolator(new AccelerateInterpolator());
        return inAnimation;
    }

    /**
     * Create a slide out animation
     *
     * @return the animation to use
     */
    private Animation createSlideOutAnimation() {
        Animation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outAnimation.setDuration(animationDuration);
        outAnimation.setInterpolator(new AccelerateInterpolator());
        return outAnimation;
    }

    /**
     * Call this method to start the slide show banner process
     *
     */
    public void scheduleRotation() {
        // Prevents stacking timers. The first tick comes after intervalMillis and then repeats
        // every intervalMillis, delivered on the main thread.
        if (!timer.isDisposed()) {
            return;
        }
        timer = Observable.interval(intervalMillis, intervalMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(tick -> onTick(tick), logError -> logError(logError));
    }

    private void onTick(Long tick) throws Exception {
        showNextBanner();
    }

    private static void logError(Throwable throwable) throws Exception {
        LogUtil.logDebug("AdGallery", throwable.getMessage());
    }

    public void loadCurrentBanner() {
        Downloadable downloadable = banners.get(currentIndex);
        BannerShown bannerShown = new BannerShown(downloadable);
        bannerDispatcher.dispatch(
            bannerShown,
            event -> event
        );
    }

}
