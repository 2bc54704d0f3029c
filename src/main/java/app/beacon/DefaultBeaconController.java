/*
 * Handles each beacon trigger by posting bus events, updating geofence push tags and sending
 * analytics, then running the linked actions of the device with the trigger's id. For each action
 * it updates the tracker's inside set and may save a footfall record. When the trigger matches the
 * action and the tracker allows it, it also tracks the action, records its time and enqueues a
 * notification. The tracker's last-trigger times persist across calls and block an action from
 * firing again within its interval.
 */
package app.beacon;

import android.location.Location;
import android.net.Uri;

import app.data2.FootFallTracking;
import app.events2.Nav;
import app.util.AndroidUtils;
import app.util.LogUtil;
import app.util.MathUtil;

import push.tags.PushTagService;

import analytics.AnalyticsEvent;
import app.analytics.AnalyticsTracker;

import beaconanalytics.ArrivalAction;
import beaconanalytics.DepartureAction;
import beaconanalytics.DwellAction;
import beaconanalytics.TriggerAction;
import beaconanalytics.TriggerActionEvent;

import bus.EventBus;

import triggers.Trigger;

import triggerevents.ActionTriggeredEvent;
import triggerevents.TriggerReceivedEvent;

public class DefaultBeaconController implements BeaconController {

    private BeaconDataSource source;
    private BeaconTriggerTracker tracker;
    private final BeaconNotifier notifier;
    private final PushTagService geofences;
    /**
     * Analytics tracker that receives both the trigger-type events and the action events.
     */
    private final AnalyticsTracker eventBus;

    public DefaultBeaconController(BeaconDataSource source, BeaconTriggerTracker tracker, BeaconNotifier notifier,
                                   PushTagService geofences, AnalyticsTracker eventBus) {
        // hold on the source
        this.source = source;
        this.tracker = tracker;
        this.notifier = notifier;
        this.geofences = geofences;
        this.eventBus = eventBus;
    }

    private void logDebug(String message) {
        LogUtil.logDebug("DefaultBeaconController", message);
    }

    private void handleGeofence(Trigger trigger) {
        String tag = trigger.getSource();
        // ARRIVAL adds and DEPARTURE removes the trigger source as a push tag; other types, an
        // empty tag or no tag service do nothing.
        if (AndroidUtils.hasText(tag) && geofences != null) {
            LogUtil.logDebug("DefaultBeaconController", "GeoFence Tag: " + tag);

            switch (trigger.getType()) {
                case ARRIVAL:
                    geofences.addTag(tag);
                    break;
                case DEPARTURE:
                    geofences.removeTag(tag);
                    break;
            }
        }
    }

    private void executeAction(Trigger trigger, TriggerContext action) {

        // The callback returns the event unchanged.
        eventBus.track(new TriggerActionEvent(trigger, action), command -> passThroughCommand(command));
    }

    private void processEvent(Trigger trigger) {
        // Types other than arrival, departure and dwell leave event null when it is handed to
        // track.
        TriggerAction event = null;
        switch (trigger.getType()) {
            case ARRIVAL:
                event = new ArrivalAction(trigger);
                break;
            case DEPARTURE:
                event = new DepartureAction(trigger);
                break;
            case DWELL:
                event = new DwellAction(trigger);
                break;
        }

        eventBus.track(event, analyticsEvent -> passThroughEvent(analyticsEvent));
    }

    private void trackFootfall(Trigger trigger, TriggerContext action) {

        // Only dwell actions flagged for footfall tracking go further, with location and level
        // read from the deep link built from the action URL.
        if (TriggerType.DWELL.equals(action.getType()) && action.isFootfallTracking()) {
            Nav nav = new Nav(Uri.parse(action.getUrl()));
            Location location = nav.getLocation();
            // -1 is the fallback passed to parseInt and also the skip marker below.
            int level = MathUtil.parseInt(nav.getLevel(), -1);

            // Nothing is saved without both a location and a level; a trigger with no sighting is
            // saved with an rssi of Integer.MIN_VALUE.
            if (location != null && level != -1) {

                // grab rssi
                BeaconSighting signalStrength = trigger.getStrength();

                // if no strength
                int rssi = signalStrength == null ? Integer.MIN_VALUE : signalStrength.getSignalStrength();

                // build the footfall tracking object
                FootFallTracking footFallTracking = new FootFallTracking(location.getLatitude(), location.getLongitude(),
                        level, rssi, trigger.getId(), trigger.getTriggerTime());


                // save the model async
                footFallTracking.saveAsync();

                // log
                LogUtil.logDebug("DefaultBeaconController", " footfall tracking " + footFallTracking);
            }
        }
    }

    /**
     * Per action, tracker.onEvent runs before the trigger check, so the inside set reflects
     * arrivals and departures even for actions that don't fire. canTrigger is read before
     * recordTrigger stores the new time; in the reverse order, a positive interval would block
     * this very firing.
     */
    @Override
    public void onBeaconEvent(Trigger trigger) {
        // ignore null triggers
        if (trigger != null) {
            // fire event modern onTrigger request
            EventBus.post(new TriggerReceivedEvent(trigger));

            // The geofence and analytics steps below run for every non-null trigger, even when no
            // device matches its id.
            logDebug(trigger.toString());

            // process geo fence
            handleGeofence(trigger);

            // process the underlying event object
            processEvent(trigger);

            // find the device from the beacon id
            Device device = source.getDeviceRepository().getDevice(trigger.getId());

            // can we find the device for this trigger
            if (device != null) {

                // find all actions for this beacon
                Iterable<TriggerContext> actions = device.getActions();

                // process all actions for this device
                for (TriggerContext action : actions) {

                    // update the devices tracked for the action
                    tracker.onEvent(action);

                    // track foot fall
                    trackFootfall(trigger, action);

                    // can this action be executed?
                    if (trigger.isTriggeredIn(action) && tracker.canTrigger(action)) {
                        // execute command
                        executeAction(trigger, action);

                        // fire event modern trigger action request
                        EventBus.post(new ActionTriggeredEvent(action));

                        // store the time
                        tracker.recordTrigger(action);

                        // log
                        logDebug(String.format("Triggering action %s", action));

                        // enqueue notification
                        if (notifier != null) {

                            // The notifier queues the action with the trigger's id as its beacon
                            // id and flushes the queue after the configured multi-message delay,
                            // so several actions queued close together can be merged into one
                            // alert.
                            notifier.enqueue(action, trigger.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Identity callback passed to track with action events.
     */
    private static TriggerActionEvent passThroughCommand(TriggerActionEvent command) {
        return command;
    }

    private static AnalyticsEvent passThroughEvent(AnalyticsEvent analyticsEvent) {
        return analyticsEvent;
    }
}
