package toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import app.util.AndroidUtils;

/**
 * One short message: its text, how long it shows and an optional action. Shown as a snackbar on a
 * view when there is one, else as a toast (which has no action).
 */
public class ToastBuilder {

    public enum ToastDuration {
        SHORT,
        LONG,
        INDEFINITE
    }

    private final Context context;
    private final View view;
    private CharSequence message;
    private ToastDuration duration = ToastDuration.SHORT;
    private CharSequence actionText;
    private View.OnClickListener action;

    ToastBuilder(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public ToastBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public ToastBuilder setMessage(int messageRes) {
        return setMessage(context.getString(messageRes));
    }

    public ToastBuilder setDuration(ToastDuration duration) {
        this.duration = duration;
        return this;
    }

    public ToastBuilder setAction(CharSequence text, View.OnClickListener action) {
        this.actionText = text;
        this.action = action;
        return this;
    }

    public ToastBuilder setAction(int textRes, View.OnClickListener action) {
        this.actionText = context.getString(textRes);
        this.action = action;
        return this;
    }

    /** Callers show from any thread (a request's answer), so it shows on the main thread. */
    public void show() {
        AndroidUtils.runOnMainThread(this::showNow);
    }

    private void showNow() {
        if (view != null) {
            int length = duration == ToastDuration.INDEFINITE ? Snackbar.LENGTH_INDEFINITE
                    : duration == ToastDuration.LONG ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;
            Snackbar snackbar = Snackbar.make(view, message == null ? "" : message, length);
            if (actionText != null) {
                snackbar.setAction(actionText, action);
            }
            snackbar.show();
        } else {
            Toast.makeText(context, message, duration == ToastDuration.SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }
}
