/*
 * Wraps an InstanceSource so that get() runs the wrapped provider at most once and then returns
 * the cached object, using double-checked locking on volatile fields. Callers that see a cached
 * value skip the lock. The first caller enters the synchronized block, calls the provider, stores
 * the result and drops the provider reference.
 */
package app.di;

import app.inject.InstanceSource;

public final class DoubleCheck<T> implements InstanceSource<T> {

    /**
     * Sentinel compared by identity, so any result the provider returns counts as created,
     * including null.
     */
    private static final Object UNINITIALIZED = new Object();

    private volatile InstanceSource<T> provider;
    private volatile Object instance = UNINITIALIZED;

    private DoubleCheck(InstanceSource<T> provider) {
        this.provider = provider;
    }

    public static <P extends InstanceSource<T>, T> InstanceSource<T> of(P provider) {
        Preconditions.requireNonNull(provider);
        // An existing DoubleCheck is returned unchanged, so wrapping twice never adds a second
        // caching layer.
        if (provider instanceof DoubleCheck) {

            return provider;
        }
        return new DoubleCheck<T>(provider);
    }

    /**
     * Called with the field read again after provider.get(). Java locks are reentrant, so a
     * provider that calls back into get() on the same thread can store a value first. This check
     * rejects a second result that differs from that stored value.
     */
    public static Object reentrantCheck(Object currentInstance, Object newInstance) {

        boolean isReentrant = currentInstance != UNINITIALIZED;

        if (isReentrant && currentInstance != newInstance) {

            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + currentInstance + " & " + newInstance + ". "
                    + "This is likely due to a circular dependency.");
        }

        return newInstance;
    }

    @Override
    public T get() {

        Object result = instance;
        if (result == UNINITIALIZED) {

            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {

                    result = provider.get();

                    instance = reentrantCheck(instance, result);

                    // Cleared once the instance is stored so the provider can be released. Later
                    // calls never reach it because instance is no longer the sentinel.
                    provider = null;
                }
            }
        }
        return (T) result;
    }
}
