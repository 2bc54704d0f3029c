/*
 * Background stage of an ImageRequest. It skips a cancelled request, fetches the drawable and, if
 * one came back, registers a RequestResult on the shared runner and runs it. I/O failures are
 * logged and end the request with no result and no onLoaded call.
 */
package app.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;

class RequestTask implements Runnable {

    final ImageRequest request;
    final ImageView view;

    RequestTask(ImageRequest request, ImageView imageView) {
        this.request = request;
        this.view = imageView;
    }

    @Override
    public void run() {
        if (request.runner.isCancelled()) {
            return;
        }

        try {
            Drawable drawable = request.fetchBitmap();
            if (drawable != null) {
                request.runner.addOnRun(new RequestResult(this, drawable));
                request.runner.run();
            }
        } catch (IOException e) {
            com.urbanairship.e_2.b(e, "Unable to fetch bitmap");
        }
    }
}
