/*
 * Delivers a fetched drawable as the last stage of an ImageRequest: unless the shared runner was
 * cancelled in the meantime, it shows the drawable and then reports completion through onLoaded.
 */
package app.imageloader;

import android.graphics.drawable.Drawable;

class RequestResult implements Runnable {

    final RequestTask task;
    final Drawable drawable;

    RequestResult(RequestTask task, Drawable drawable) {
        this.task = task;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        if (task.request.runner.isCancelled()) {
            return;
        }

        task.request.showDrawable(drawable);
        task.request.onLoaded(task.view);
    }
}
