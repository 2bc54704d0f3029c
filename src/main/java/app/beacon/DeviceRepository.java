package app.beacon;

/**
 * The beacon devices, by id.
 */
public interface DeviceRepository {

    Device getDevice(String id);
}
