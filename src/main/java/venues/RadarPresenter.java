/*
 * Decides what the radar screen shows from the in-range venues reported by the Bluetooth feature's
 * repository. refresh resolves the mode on the disk pool and applies it on the main thread.
 * Exactly one venue in range gives Radar mode with a session key; any other count gives Venues
 * mode. The presenter listens on the event bus only while a view is attached, and each in-range
 * change triggers an unforced refresh.
 */
package venues;

import beacon.InRangeBeaconActionsChangedEvent;
import app.beacon.BluetoothFeature;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.SessionLiveSync;
import app.core.ThreadPools;
import com.squareup.otto.Subscribe;
import bus.EventBus;
import java.util.List;
import app.presenter.BasePresenter;
import app.util.AndroidUtils;

public class RadarPresenter extends BasePresenter<RadarView> {
    /**
     * Mode last pushed to the view; null at first, so the first target always counts as a change.
     */
    private RadarTarget.Mode lastType = null;

    @Override
    public void detachView() {
        super.detachView();
        EventBus.unregister(this);
    }

    @Override
    public void attachView(RadarView radarView) {
        super.attachView(radarView);
        EventBus.register(this);
    }

    private void applyTarget(boolean forceUpdate, RadarTarget radarTarget) {
        // Unforced refreshes update the view only on a mode change, so Radar followed by Radar is
        // ignored even if the venue differs.
        if (forceUpdate || this.lastType != radarTarget.getType()) {
            RadarView radarView = getView();
            if (radarView != null) {
                // Recorded only once a view received the target, so a refresh without a view is
                // retried on the next change.
                this.lastType = radarTarget.getType();
                radarView.setData(radarTarget);
                radarView.showContent();
            }
        }
    }

    public void refresh(boolean forceUpdate) {
        RadarView view = getView();
        if (forceUpdate && view != null) {
            // Only forced refreshes show loading; refreshes from the bus update silently.
            view.showLoading();
        }
        ThreadPools.getDiskPool().executeRunnable(() -> resolveMode(forceUpdate));
    }

    private void resolveMode(boolean forceUpdate) {
        List<Venue> venues = Product.getInstance().getComponent(BluetoothFeature.class).getRepository().getInRange();
        RadarTarget radarTarget = new RadarTarget(RadarTarget.Mode.Venues);
        if (venues.size() == 1) {
            Venue venue = venues.get(0);
            long currentEventSerial = venue.getCurrentEventSerial();
            // A serial of -1 makes the session key come from the venue; any other serial builds it
            // from an Event with that serial.
            if (-1 == currentEventSerial) {
                radarTarget = new RadarTarget(RadarTarget.Mode.Radar, SessionLiveSync.sessionKey(venue));
            } else {
                radarTarget = new RadarTarget(RadarTarget.Mode.Radar, SessionLiveSync.sessionKey(new Event(currentEventSerial)));
            }
        }
        RadarTarget target = radarTarget;
        AndroidUtils.runOnMainThread(() -> applyTarget(forceUpdate, target));
    }

    @Subscribe
    public void onInRangeBeaconActionsChanged(InRangeBeaconActionsChangedEvent event) {
        refresh(false);
    }
}
