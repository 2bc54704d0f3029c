/*
 * Stand-in for Urban Airship's UAirship (the push SDK is not served here, and a push service is not
 * rebuilt): it holds the application context given at take-off, hands the one instance to the
 * callbacks that wait for it, and keeps the channel, named user, privacy and push settings in memory.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.channel.NamedUser;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

public class UAirship {

    private static volatile Application application;
    private static final UAirship INSTANCE = new UAirship();
    private static final List<Runnable> waiting = new ArrayList<>();

    private final AirshipChannel channel = new AirshipChannel();
    private final NamedUser namedUser = new NamedUser();
    private final PrivacyManager privacyManager = new PrivacyManager();
    private final PushManager pushManager = new PushManager();
    private final ActionRegistry actionRegistry = new ActionRegistry();

    /** Called back with the instance once take-off has happened. */
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    public static void takeOff(Application app) {
        List<Runnable> ready;
        synchronized (waiting) {
            application = app;
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : ready) {
            r.run();
        }
    }

    public static boolean isFlying() {
        return application != null;
    }

    /** The instance; take-off must have happened. */
    public static UAirship shared() {
        if (application == null) {
            throw new IllegalStateException("takeOff() must be called first");
        }
        return INSTANCE;
    }

    /** Calls back on the main looper, now when flying, else after take-off. */
    public static void shared(OnReadyCallback callback) {
        shared(Looper.getMainLooper(), callback);
    }

    /** Calls back on the given looper (the main one when null), now when flying, else after take-off. */
    public static void shared(Looper looper, OnReadyCallback callback) {
        Handler handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
        Runnable call = () -> handler.post(() -> callback.onAirshipReady(INSTANCE));
        synchronized (waiting) {
            if (application == null) {
                waiting.add(call);
                return;
            }
        }
        call.run();
    }

    public AirshipChannel getChannel() {
        return channel;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public PrivacyManager getPrivacyManager() {
        return privacyManager;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    public static Context getApplicationContext() {
        if (application == null) {
            throw new IllegalStateException("takeOff() must be called first");
        }
        return application.getApplicationContext();
    }
}
