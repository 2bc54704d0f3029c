package app.settings;

/**
 * A source of typed settings values: the app's resources, the event database's settings table and
 * the app info of the current event. Each lookup tells where it looked and whether it found a value.
 */
public interface ValueStore<T> {

    Result<T> readAppDatabase(String key, T value);

    Result<T> readResource(String key, T value);

    Result<T> readDatabase(String key, T value);

    /** The value bundled with the app, as a resource of the key's name. */
    default Result<T> findLocalValue(String key, T defaultValue) {
        return readResource(key, defaultValue);
    }

    /** The value that is there without a connection: the event database's settings table. */
    default Result<T> findOfflineValue(String key, T defaultValue) {
        return readDatabase(key, defaultValue);
    }

    /** The current event's app info first, then the event database's settings table. */
    default Result<T> findValue(String key, T defaultValue) {
        Result<T> result = readAppDatabase(key, defaultValue);
        if (!result.isFound()) {
            result = readDatabase(key, defaultValue);
        }
        return result;
    }

    /** One lookup: the key, where it was looked up, the value (or the default) and whether it was found. */
    class Result<T> {
        private final String key;
        private final String source;
        private final T value;
        private final boolean found;

        public Result(String key, String source, T value, boolean found) {
            this.key = key;
            this.source = source;
            this.value = value;
            this.found = found;
        }

        public String getKey() {
            return key;
        }

        public String getSource() {
            return source;
        }

        public T getValue() {
            return value;
        }

        public boolean isFound() {
            return found;
        }
    }

    /** The name that the app info repository gives a Result. */
    class Lookup<T> extends Result<T> {
        public Lookup(String key, String source, T value, boolean found) {
            super(key, source, value, found);
        }
    }
}
