package app.beacon;

/**
 * The beacon data: devices, actions and the links between them.
 */
public interface BeaconDataSource {

    BeaconLinkDao getLinkDao();

    TriggerRepository getTriggerRepository();

    DeviceRepository getDeviceRepository();
}
