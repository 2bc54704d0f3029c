package toast;

import android.app.Activity;
import android.view.View;

import com.selbero.azimov.Controller;

/**
 * Hands out builders for the short messages the app shows: a snackbar on the activity's screen when
 * there is one, a toast otherwise.
 */
public final class Analytics {

    private Analytics() {
    }

    /**
     * A builder that shows on the activity's content view; null when there is no live activity.
     */
    public static ToastBuilder builder(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new ToastBuilder(activity, activity.findViewById(android.R.id.content));
    }

    /**
     * A builder that shows on the given view; null when there is no view.
     */
    public static ToastBuilder forView(View view) {
        return view == null ? null : new ToastBuilder(view.getContext(), view);
    }

    /**
     * A builder that shows a toast.
     */
    public static ToastBuilder builder() {
        return new ToastBuilder(Controller.getAppContext(), null);
    }

    public static ToastBuilder toast() {
        return builder();
    }
}
