package lookup;

/**
 * Finds the value that stands for a key (the model object of a recommended item, say).
 */
public interface Lookup<K, V> {

    /** Null when there is none. */
    V get(K key);
}
