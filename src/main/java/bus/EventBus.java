package bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus, over Otto: objects register to have their com.squareup.otto.Subscribe
 * methods called with each event posted of their parameter's type. Events are delivered on the
 * main thread; one posted from another thread is handed on to it.
 */
public final class EventBus {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private EventBus() {
    }

    /** A subscriber that is registered already is passed over: details sections are started twice under a new header. */
    public static void register(Object subscriber) {
        try {
            BUS.register(subscriber);
        } catch (IllegalArgumentException alreadyRegistered) {
            if (!String.valueOf(alreadyRegistered.getMessage()).contains("already registered")) {
                throw alreadyRegistered;
            }
        }
    }

    /** A subscriber that is not registered (any more) is passed over: its callers unregister on each way out. */
    public static void unregister(Object subscriber) {
        try {
            BUS.unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
            // not registered
        }
    }

    public static void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BUS.post(event);
        } else {
            MAIN.post(() -> BUS.post(event));
        }
    }
}
