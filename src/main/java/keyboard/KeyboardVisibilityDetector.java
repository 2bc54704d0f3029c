package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the keyboard as visible when more than 200 dp of the root view is hidden. This fires on
 * every layout pass, not only on changes.
 */
public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    private VisibilityListener listener;
    private View anchorView;

    private float density = 1.0f;

    public KeyboardVisibilityDetector(final View contentView, final Activity activity, final VisibilityListener listener) {
        this.listener = listener;
        this.anchorView = contentView;

        final ViewTreeObserver observer = contentView.getViewTreeObserver();

        if (observer != null) {
            observer.addOnGlobalLayoutListener(this);
        }

        // Until this runs, the default density of 1 is used.
        density = activity.getResources().getDisplayMetrics().density;
    }

    /**
     * Detach from current anchorView
     */
    public void detach() {
        // onGlobalLayout reads the listener into a local, so clearing it stops further dispatch.
        listener = null;

        final ViewTreeObserver observer = anchorView.getViewTreeObserver();

        if (observer != null) {
            observer.removeOnGlobalLayoutListener(this);
        }

        anchorView = null;
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        anchorView.getWindowVisibleDisplayFrame(r);

        final View rootView = anchorView.getRootView();

        // Root 1920 px, visible 1020 px, density 3 gives 300 dp, which reports visible.
        final float heightDiff = (rootView.getHeight() - (r.bottom - r.top)) / density;

        final VisibilityListener listener = this.listener;
        if (listener != null)
            listener.onVisibilityChanged(heightDiff > 200);
    }

    /**
     * Simple visibility listener passing in true when the keyboard is open, false on close
     */
    public static interface VisibilityListener {
        /**
         * Dispatched when the current keyboard visibility changes
         *
         * @param visible true when the keyboard is visible, or false if it is hidden
         */
        public void onVisibilityChanged(boolean visible);
    }

}
