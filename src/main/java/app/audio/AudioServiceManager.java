/*
 * Tracks which audio Service class is currently running and tells registered callbacks when one
 * starts or stops. Services report in through in-process local broadcasts. A started broadcast
 * carries a class name, which is resolved by reflection, stored as the current service and
 * announced to listeners. A stop broadcast ends whatever service is current. The current class is
 * read and written only through synchronized accessors, while listeners sit in a copy-on-write set
 * that notifications iterate over.
 */
package app.audio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selbero.azimov.Controller;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.LogUtil;

import java.util.concurrent.CopyOnWriteArraySet;

public class AudioServiceManager implements ServiceManager {
    /**
     * These actions are only heard through LocalBroadcastManager, so only broadcasts sent inside
     * this app process reach the receiver.
     */
    private static final String ACTION_ON_SERVICE_STARTED = "AudioServiceManager.action.ON_SERVICE_STARTED";
    private static final String ACTION_STOP_SERVICE = "AudioServiceManager.action.STOP_SERVICE";
    private static final String EXTRA_SERVICE_CLASS = "AudioServiceManager.extra.SERVICE_CLASS";

    private final Context context;
    /**
     * A copy-on-write set lets a callback add or remove listeners while a notification loop runs,
     * without a ConcurrentModificationException. Adding the same listener twice keeps a single
     * entry.
     */
    private final CopyOnWriteArraySet<ServiceCallback> listeners;
    private Class<? extends Service> currentService = null;

    public AudioServiceManager(Context context) {
        this.context = context;
        this.listeners = new CopyOnWriteArraySet<ServiceCallback>();
        // A single receiver handles both actions and tells them apart by the intent action.
        IntentFilter filter = new IntentFilter(ACTION_ON_SERVICE_STARTED);
        filter.addAction(ACTION_STOP_SERVICE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    // ignore
                    return;
                }
                String action = intent.getAction();
                switch (action) {
                    case ACTION_STOP_SERVICE:
                        stopService();
                        break;
                    case ACTION_ON_SERVICE_STARTED:
                        // The class name must resolve to a Service subclass. An unknown name is
                        // only logged, and a non-Service class is ignored; in both cases cls stays
                        // null and nothing changes.
                        String clsString = intent.getStringExtra(EXTRA_SERVICE_CLASS);
                        Class<? extends Service> cls = null;
                        try {
                            Class<?> c = Class.forName(clsString);
                            if (Service.class.isAssignableFrom(c)) {
                                // This unchecked cast holds because isAssignableFrom has just
                                // confirmed the class is a Service.
                                cls = (Class<? extends Service>) c;
                            }
                        } catch (ClassNotFoundException e) {
                            LogUtil.logDebug("GenericAudioServiceManager", "onReceive: class not found: " + e.getMessage());
                        }
                        if (cls != null) {
                            // The current service is stored before listeners are notified, so a
                            // callback that calls getCurrentService sees the new class.
                            setCurrentService(cls);
                            notifyServiceStarted(cls);
                        }
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private void notifyServiceStopped(Class<? extends Service> serviceClass) {
        if (serviceClass == null) {
            return;
        }
        for (ServiceCallback listener : listeners) {
            listener.onServiceStopped(serviceClass);
        }
    }

    private synchronized void setCurrentService(Class<? extends Service> service) {
        this.currentService = service;
    }

    @Override
    public synchronized Class<? extends Service> getCurrentService() {
        return currentService;
    }

    @Override
    public void removeListener(ServiceCallback listener) {
        listeners.remove(listener);
    }

    @Override
    public void addListener(ServiceCallback listener) {
        listeners.add(listener);
    }

    public void notifyServiceStarted(Class<? extends Service> serviceClass) {
        if (serviceClass == null) {
            return;
        }
        for (ServiceCallback listener : listeners) {
            listener.onServiceStarted(serviceClass);
        }
    }

    @Override
    public void stopService() {
        // The current class is read once, so the stop, the notification and the clear all use the
        // same value.
        Class<? extends Service> serviceClass = getCurrentService();
        if (serviceClass == null) {
            // nothing to stop
            return;
        }
        context.stopService(new Intent(Controller.getAppContext(), serviceClass));
        // Listeners are notified before the field is cleared, so during the callback
        // getCurrentService still returns the stopped class.
        notifyServiceStopped(serviceClass);
        setCurrentService(null);
    }
}
