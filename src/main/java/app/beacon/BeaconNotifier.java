package app.beacon;

import android.content.Context;
import android.net.Uri;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.core.ThreadPools;
import app.events2.Nav;
import app.res.StringRes;
import app.util.AndroidUtils;
import app.util.NotificationHelper;
import app.util.ReplaceInfoUtil;

import io.reactivex.Scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.O;
import static android.text.TextUtils.isEmpty;

/**
 * Collects triggered actions and flushes them after a delay, so several beacons firing close
 * together can produce one grouped alert.
 */
public class BeaconNotifier {


    /**
     * A synchronized collection, since enqueue and the scheduled flush may run on different
     * threads.
     */
    private final Collection<PendingAction> pending = new Vector<>();
    private final Scheduler scheduler;
    private final BeaconTriggerTracker tracker;
    private final ReplaceInfoUtil dispatcher;

    BeaconNotifier(final BeaconTriggerTracker tracker, final Scheduler scheduler, final ReplaceInfoUtil dispatcher) {
        this.scheduler = scheduler;
        this.tracker = tracker;
        this.dispatcher = dispatcher;

        // The channel is created when the notifier is built, before any alert can be sent.
        createChannel();
    }

    private void createChannel() {
        // create the channel on api >= 26
        if (SDK_INT >= O) {
            Context context = Controller.getContext();

            NotificationHelper.createChannel(
                    context,
                    NOTI_BEACON_CHANNEL_ID,
                    context.getString(StringRes.channelName),
                    context.getString(StringRes.channelDescription),
                    3
            );
        }
    }

    /**
     * Expects a non-empty list. The group uses the action's message rather than its text, and the
     * placeholder takes the current device count. With 3 devices, "{:beacon_active_count:} booths
     * nearby" becomes "3 booths nearby".
     */
    private void dispatchGroup(final List<PendingAction> list) {

        // delegate the message to the first action up to date
        PendingAction first = list.get(0);

        // pick the first valid action but FIRST just pick the default action only!
        first.text = first.action.getMessage();

        // while there is nothing in the action test col over and over for valid action or
        // until we run out of actions
        for (int index = 0; (isEmpty(first.text) && index < list.size()); first = list.get(index), index++)
            ;

        // use the target url of the picked action
        final String TARGET = first.action.getTarget();
        // The picked action's target replaces the stored one only when it has text.
        if (AndroidUtils.hasText(TARGET)) {
            first.target = new Nav(Uri.parse(TARGET));
        }

        // update the text with the active beacon count
        if (AndroidUtils.hasText(first.text)) {
            first.text = first.text.replace("{:beacon_active_count:}", String.valueOf(tracker.getDeviceCount()));
        }

        // disptach the action, tag links in the group were already sent by dispatchTagged
        if (!isEmpty(first.text)) {
            dispatchAction(first);
        }
    }

    /**
     * Every enqueue schedules its own flush. The first one to run drains everything queued so far,
     * and later ones find nothing to send.
     */
    private Runnable flushTask() {

        return new Runnable() {

            @Override
            public void run() {
                flushPending();
            }

        };
    }

    /**
     * The notification channel id for beacon alerts
     */
    private final static String NOTI_BEACON_CHANNEL_ID = "com.pritelor.notifications.beacons";

    /**
     * Deep link paths
     */
    private final static String NAV_PATH_ALERT = "/alert";
    private final static String NAV_PATH_FAVORITE = "/favorite";
    private final static String NAV_PATH_URBAN_AIRSHIP = "/tag_urban_airship";

    /**
     * Dispatch the action
     *
     * @param pendingAction the action
     */
    private void dispatchAction(final PendingAction pendingAction) {
        // Empty text means a tag action sent as its own deep link, and any other text becomes an
        // alert.
        final TriggerContext action = pendingAction.action;

        if (isEmpty(pendingAction.text)) {
            // tag action
            dispatchTagAction(action.getNav());

        } else {
            // get the localizer
            final DataObject localizer = pendingAction.localizer;
            if (localizer != null) {
                // Fills template fields from the model that was resolved when the action was
                // queued.
                pendingAction.text = localizer.parseTemplate(Controller.getContext(), pendingAction.text, null, false);
            }

            // alert action
            buildAlert(pendingAction);
        }
    }

    /**
     * Dispatch a tag action
     *
     * @param nav the deep link
     */
    private void dispatchTagAction(final Nav nav) {
        if (nav != null) {

            // which tag action?
            String path = nav.getPath();
            if (path != null) {

                // Only favorite and tag paths are sent, and any other path is dropped.
                switch (path) {
                    case NAV_PATH_FAVORITE:
                    case NAV_PATH_URBAN_AIRSHIP:
                        sendMessage(nav);
                }
            }
        }
    }

    /**
     * Flush the pending messages and process
     */
    private void flushPending() {
        // grab a copy
        final List<PendingAction> list = new ArrayList<>(pending);

        // delete the originals
        pending.removeAll(list);
        // group notifications
        if (list.size() > 1) {
            // dispach tagged first
            dispatchTagged(list);

            // dispatch the group of actions
            dispatchGroup(list);

        } else if (list.size() == 1) {
            // dispatch the single action
            dispatchAction(list.get(0));
        }

    }

    private void sendMessage(final Nav nav) {
        dispatcher.postInfoNow(nav, false);
    }

    /**
     * Wraps the message in an alert deep link, passing the beacon id as the beacon major.
     */
    private void buildAlert(PendingAction pendingAction) {

        // build the deep link
        Nav nav = new Nav(NAV_PATH_ALERT);
        Nav target = pendingAction.target;
        nav.setBeaconActionId(pendingAction.actionId);
        nav.setAlertNav(target == null ? null : target.toString());
        nav.setAlertMessage(pendingAction.text);
        nav.setAlertTitle(SemanticsStrings.beaconNotificationTitle());
        nav.setAlertBackground(pendingAction.action.isBackground());
        nav.setAlertChannelId(NOTI_BEACON_CHANNEL_ID);
        nav.setBeaconMajor(pendingAction.beaconId);

        sendMessage(nav);
    }

    /**
     * Dispatch tagged
     *
     * @param list the list of actions
     */
    private void dispatchTagged(List<PendingAction> list) {
        // In a group, every tagged target is sent before the single grouped alert.
        for (PendingAction pendingAction : list) {
            Nav target = pendingAction.target;
            if (target != null) {

                String path = target.getPath();
                if (path != null) {
                    switch (path) {
                        case NAV_PATH_FAVORITE:
                        case NAV_PATH_URBAN_AIRSHIP:
                            sendMessage(target);
                    }
                }
            }
        }
    }

    /**
     * The delay comes from AppConfig in seconds.
     */
    void enqueue(final TriggerContext action, final String beaconId) {
        // add pending messages
        pending.add(new PendingAction(action, beaconId));

        // schedule the flush
        scheduler.scheduleDirect(flushTask(), AppConfig.multiMessageDelaySeconds(), TimeUnit.SECONDS);
    }

    /**
     * A pending action
     */
    private static class PendingAction {
        final String actionId;
        final TriggerContext action;
        final String beaconId;
        String text;
        private Nav target;
        final DataObject localizer;

        /**
         * The localizer is resolved once here from the action's deep link.
         */
        PendingAction(TriggerContext action, String beaconId) {
            this.actionId = action.getActionId();
            this.action = action;
            this.beaconId = beaconId;
            this.text = action.getText();
            this.target = action.getNav();

            if (target != null) {
                localizer = target.resolveModel();
            } else {
                localizer = null;
            }

        }
    }

    /**
     * By default flushes run on the shared serial pool.
     */
    public BeaconNotifier(BeaconTriggerTracker tracker) {
        this(tracker, ThreadPools.getSerialPool().getScheduler(), new ReplaceInfoUtil());
    }
}
