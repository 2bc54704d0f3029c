package app.settings;

/**
 * The keys and values that describe the running app (module versions, app info) for crash reports;
 * each value is also written to the storages added to it.
 */
public interface CrashManager {

    /**
     * Adds a storage that gets every value put from now on.
     */
    void addStorage(Storage storage);

    void put(String key, String value);

    String get(String key);

    /**
     * Where a crash manager writes its values.
     */
    interface Storage {
        void put(String key, String value);
    }
}
