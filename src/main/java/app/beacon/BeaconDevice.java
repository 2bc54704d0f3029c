/*
 * Device for one beacon that keeps only its id and name and asks the data source's link DAO for
 * its actions on every call.
 */
package app.beacon;

import java.util.Set;

public class BeaconDevice implements Device {

    private BeaconDataSource source;
    private String id, name;

    public BeaconDevice(BeaconDataSource source, String id, String name, String tripleId, String uuid, String serialization) {
        // hold on to the srouce
        this.source = source;
        // hold on te id
        this.id = id;
        this.name = name;

    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Set<TriggerContext> getActions() {
        // An id with no links yields a fresh empty set rather than null.
        return source.getLinkDao().getActionsForDevice(id);
    }

    @Override
    public String getName() {
        return name;
    }
}
