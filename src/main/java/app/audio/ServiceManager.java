/*
 * Contract for tracking the running audio Service class, registering start and stop callbacks, and
 * stopping that service; it is also an app Component.
 */
package app.audio;

import android.app.Service;

import app.components.Component;

public interface ServiceManager extends Component {
    interface ServiceCallback {
        void onServiceStarted(Class<? extends Service> serviceClass);

        void onServiceStopped(Class<? extends Service> serviceClass);
    }

    Class<? extends Service> getCurrentService();

    void removeListener(ServiceCallback listener);

    void addListener(ServiceCallback listener);

    void stopService();
}
