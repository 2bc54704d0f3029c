/*
 * Loads one image into an ImageView that is held only weakly, so the request does not keep the
 * view alive. start waits through a pre-draw listener until the view has a size. It then either
 * serves the drawable from the BitmapLoader cache, keyed by URL and view size, or shows the
 * placeholder and runs a RequestTask on the background executor. That task calls fetchBitmap,
 * caches the result and hands it to RequestResult, which fades it in with showDrawable and then
 * calls onLoaded. The shared runner lets cancel stop any stage that has not yet run.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.urbanairship.util.h_2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.Executor;

import tasks.CancelableTask;
import tasks.TaskExecutors;

/**
 * Class representing a request for an image.
 */
abstract class ImageRequest {

    private final Context context;
    private final BitmapLoader loader;
    private final ImageOptions options;
    private final WeakReference<ImageView> viewRef;

    /**
     * Kept so that cancel can remove the listener if the view is never measured.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * The view size captured in start is part of the cache key, so the same URL at two sizes is
     * cached separately.
     */
    private int requestedWidth;
    private int requestedHeight;

    private final Executor executor = TaskExecutors.BACKGROUND;
    // Shared with RequestTask and RequestResult
    final CancelableTask runner = new CancelableTask();

    ImageRequest(Context context, BitmapLoader loader, ImageView imageView, ImageOptions options) {
        this.context = context;
        this.loader = loader;
        this.options = options;
        this.viewRef = new WeakReference<>(imageView);
    }

    /**
     * Fades from transparent to the image over 200 ms. On API 28 and later, animated images are
     * also started, since an AnimatedImageDrawable does not play until start is called.
     */
    final void showDrawable(Drawable resource) {
        ImageView view = viewRef.get();
        if (resource == null || view == null) {
            return;
        }

        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)),
                resource });

        view.setImageDrawable(transition);
        transition.startTransition(200);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (resource instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable) resource).start();
            }
        }
    }

    /**
     * Runs on the background thread. Returns null when the view is gone or there is no URL, in
     * which case RequestTask posts nothing.
     */
    final Drawable fetchBitmap() throws IOException {
        this.loader.prepare();

        ImageView view = viewRef.get();
        if (view == null) {
            return null;
        }

        if (options.getUrl() == null) {
            return null;
        }

        int targetWidth = options.getWidth();
        int targetHeight = options.getHeight();

        // Passes both the measured view size and the requested resize; the resize is -1 in each
        // dimension when none was set on the builder.
        h_2.b_2 result = h_2.j(context, new URL(options.getUrl()), this.requestedWidth, this.requestedHeight, targetWidth, targetHeight);
        if (result == null) {
            return null;
        } else {
            // The result is stored under the same key that start looks up, so later requests for
            // this URL at this size hit the cache.
            this.loader.put(cacheKey(), result.a, result.b);
            return result.a;
        }
    }

    /**
     * For example, "a.png" in a 100 by 50 view gives the key "a.png,size(100x50)".
     */
    private String cacheKey() {
        return options.getUrl() == null ? "" : options.getUrl() + ",size(" + requestedWidth + "x" + requestedHeight + ")";
    }

    abstract void onLoaded(ImageView view);

    /**
     * Removes any pending pre-draw listener and clears the view reference, then cancels the runner
     * so that queued stages skip their work.
     */
    void cancel() {
        ImageView view = viewRef.get();
        if (view != null && preDrawListener != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            viewRef.clear();
        }

        this.runner.cancel();
    }

    void start() {
        // A cancelled request does nothing, including when start is re-entered from the pre-draw
        // listener.
        if (this.runner.isCancelled()) {
            return;
        }

        ImageView imageView = viewRef.get();
        // If the view was already collected, onLoaded is called with null; the WeakImageLoader
        // handler ignores a null view.
        if (imageView == null) {
            onLoaded(null);
            return;
        }

        this.requestedWidth = imageView.getWidth();
        this.requestedHeight = imageView.getHeight();
        // Both dimensions at zero means the view is not laid out yet, so the request resumes on
        // the next pre-draw. If the view is still 0 by 0 at that point, the request ends with
        // onLoaded and loads nothing.
        if (this.requestedWidth == 0 && this.requestedHeight == 0) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ImageView imageView = viewRef.get();
                    if (imageView != null) {
                        imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The listener removes itself first so it fires only once, and start is
                        // re-entered only while the tree observer is still alive.
                        if (imageView.getViewTreeObserver().isAlive()) {
                            if (imageView.getHeight() == 0 && imageView.getWidth() == 0) {
                                onLoaded(imageView);
                            } else {
                                start();
                            }
                        }
                    }

                    // Returning true lets the current frame draw.
                    return true;
                }
            };

            imageView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            return;
        }

        // Check cache to see if we have a bitmap cached
        Drawable cached = loader.get(cacheKey());
        if (cached != null) {
            imageView.setImageDrawable(cached);
            onLoaded(imageView);
        } else {
            // Sets the placeholder, or clears the image, before the background fetch so a recycled
            // view does not show its previous image in the meantime.
            if (options.getPlaceholderRes() != 0) {
                imageView.setImageResource(options.getPlaceholderRes());
            } else {
                imageView.setImageDrawable(null);
            }
            executor.execute(new RequestTask(this, imageView));
        }
    }
}
