package app.imageloader;

import android.content.Context;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A weak image loader implementation which cancels any in-flight requests to load images into an image view if
 * a new request for the same image view is started.
 */
public class WeakImageLoader implements ImageLoader {

    /**
     * Keys are held weakly, so a view that is garbage collected drops its pending request entry
     * without an explicit cancel.
     */
    private final Map<ImageView, ImageRequest> viewRequests = new WeakHashMap<>();
    private final BitmapLoader loader;

    public WeakImageLoader(Context context) {
        this.loader = new BitmapLoader(context);
    }

    private void cancelRequest(ImageView imageView) {
        if (imageView == null) {
            return;
        }

        ImageRequest currentRequest = viewRequests.remove(imageView);
        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }

    @Override
    public void load(Context context, ImageView imageView, final ImageOptions options) {
        // Cancelling first keeps at most one live request per view; an older request's late result
        // is dropped because its runner is cancelled.
        cancelRequest(imageView);

        ImageRequest request = new ImageRequest(context, loader, imageView, options) {
            @Override
            void onLoaded(ImageView view) {
                if (view != null) {
                    viewRequests.remove(view);
                    LoadCallback callback = options.getCallback();
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        };

        // Put before start because start can call onLoaded synchronously on a cache hit, which
        // removes this entry; reversed, a stale entry would remain.
        viewRequests.put(imageView, request);
        request.start();
    }
}
