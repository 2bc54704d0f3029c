/*
 * Declares how an image is loaded into an ImageView with given options, plus a callback for when a
 * load completes.
 */
package app.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image loader interface.
 */
public interface ImageLoader {

    void load(Context context, ImageView imageView, ImageOptions options);

    interface LoadCallback {
        void onComplete();
    }
}
