/*
 * Builds two in-memory indexes from the beacon device/action link table: actions per device id and
 * devices per action id. load rebuilds both, resolving ids through the source's trigger and device
 * repositories, so those repositories need their data first; getActionsForDevice then reads the
 * action index without touching the database.
 */
package app.beacon;

import android.database.Cursor;

import app.util.DbUtils;
import app.util.LogUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class BeaconLinkDao {

    /**
     * Column order matters: load reads index 0 as the action id and index 1 as the device id.
     */
    private static final String[] columns = new String[]{"beacon_action", "beacon_device"};
    private final BeaconDataSource source;

    protected BeaconLinkDao(BeaconDataSource source) {
        this.source = source;
    }

    /**
     * Keyed by device id; each value is a plain HashSet shared with callers of
     * getActionsForDevice.
     */
    private Map<String, Set<TriggerContext>> actionsByDevice = new ConcurrentHashMap<>();
    private Map<String, Set<Device>> devicesByAction = new ConcurrentHashMap<>();

    public Set<TriggerContext> getActionsForDevice(String deviceId) {
        // The empty set is new on each call and never stored, so adding to it changes nothing.
        Set<TriggerContext> actions = actionsByDevice.get(deviceId);
        // return an empty set for unknown devices
        return actions == null ? new HashSet<TriggerContext>() : actions;

    }

    public void load(SQLiteDatabase database) {
        // A null database leaves the previous indexes untouched.
        if (database == null) {
            LogUtil.logWarning("BeaconLinkDAO", "Database is null");
            return;
        }

        // Both indexes are emptied before reading, so a failed query leaves them empty or partly
        // filled.
        devicesByAction.clear();
        actionsByDevice.clear();

        TriggerRepository triggerRepository = source.getTriggerRepository();
        DeviceRepository deviceRepository = source.getDeviceRepository();

        Cursor cursor = null;
        try {

            cursor = database.query("beacon_device_beacon_action_links", columns, null, null, null, null, null);

            while (cursor.moveToNext()) {

                String beaconId = cursor.getString(1);
                String actionId = cursor.getString(0);

                // get actions from device id mapping
                Set<TriggerContext> actions = actionsByDevice.get(beaconId);
                // Example: rows (a1,d1) and (a2,d1) give d1 → {a1, a2}, a1 → {d1} and a2 → {d1}.
                if (actions == null) {
                    actions = new HashSet<>();
                }

                TriggerContext deviceAction = triggerRepository.getTrigger(actionId);
                if (deviceAction != null) {
                    // An action id the trigger repository can't resolve is dropped, yet the device
                    // still gets an entry, possibly an empty set.
                    actions.add(deviceAction);
                }
                actionsByDevice.put(beaconId, actions);


                // get devices from action id mapping
                Set<Device> devices = devicesByAction.get(actionId);
                if (devices == null) {
                    devices = new HashSet<>();
                }
                Device device = deviceRepository.getDevice(beaconId);
                if (device != null) {
                    devices.add(device);
                }
                devicesByAction.put(actionId, devices);

            }
        } catch (SQLiteException e) {
            LogUtil.logWarningOrError("BeaconLinkDAO", "loadFromDatabase", e);

        } finally {
            DbUtils.closeCursor(cursor);
        }

    }
}
