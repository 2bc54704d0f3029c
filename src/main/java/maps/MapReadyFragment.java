/*
 * Adds one optional callback to the map fragment, fired just after the base onActivityCreated
 * returns.
 */
package maps;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A fragment that exposes a listener that is called once onActivityCreated has run
 */
public class MapReadyFragment extends SupportMapFragment {

    /**
     * Null until setListener is called; a listener set after onActivityCreated is not called for
     * that pass.
     */
    private ReadyListener listener = null;

    public void setListener(ReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (listener != null) {
            this.listener.onReady();
        }
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
    }

    public interface ReadyListener {
        public void onReady();
    }
}
