package app.inject;

/**
 * Supplies an instance of T each time get is called.
 */
public interface InstanceSource<T> {

    T get();
}
