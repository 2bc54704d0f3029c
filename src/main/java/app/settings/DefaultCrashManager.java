/*
 * Values are kept in a concurrent map. Every put, including a removal, is forwarded to each
 * storage added so far, with each write queued on the executor as its own task.
 */
package app.settings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Keeps the values in memory and writes each one to the storages on the given executor.
 */
public class DefaultCrashManager implements CrashManager {

    private final Executor executor;
    private final Map<String, String> values = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets put iterate while another thread adds a storage. A storage added later
     * does not receive the values that were put before it.
     */
    private final List<Storage> storages = new CopyOnWriteArrayList<>();

    public DefaultCrashManager(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void addStorage(Storage storage) {
        storages.add(storage);
    }

    @Override
    public void put(String key, String value) {
        // ConcurrentHashMap rejects null values, so null removes the key here, and the null is
        // still handed on to the storages.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        for (Storage storage : storages) {
            executor.execute(() -> storage.put(key, value));
        }
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }
}
