/*
 * Ties an activity's lifecycle to the event bus and to session checks. It subscribes to the bus
 * while the activity is resumed and leaves it on pause or on state save. On start or restart it
 * logs the user out when an authenticated session has expired, and on start it also uploads
 * pending foot-fall data when tracking is on.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;

import bus.EventBus;
import app.navigation.LazyItem;
import app.data2.FootFallTracking;

import com.selbero.azimov.services.AttendeeService;

import java.lang.ref.WeakReference;

public class ActivityLifecycleObserver implements LazyItem {

    /**
     * Held weakly so this observer does not keep a finished activity alive; each callback that
     * needs the activity returns early once it has been collected.
     */
    private WeakReference<Activity> activityRef;

    public ActivityLifecycleObserver(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        EventBus.unregister(this);
    }

    @Override
    public void onResume() {
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        EventBus.unregister(this);
    }

    @Override
    public void onRestart() {
        if (AttendeeService.getInstance().isAuthenticated()) {
            final Activity activity = activityRef.get();
            if (activity == null) return;
            AttendeeService.getInstance().logoutIfExpired(activity);
        }
    }

    @Override
    public void onStart() {
        final Activity activity = activityRef.get();
        if (activity == null) return;

        if (AttendeeService.getInstance().isAuthenticated())
            AttendeeService.getInstance().logoutIfExpired(activity);

        if (FootFallTracking.isTrackingEnabled()) {
            FootFallTracking.uploadPending();
        }
    }
}
