/*
 * Returns one fixed, non-null value from every get() call, giving a ScopedProvider over an object
 * that already exists.
 */
package app.di;

public final class InstanceFactory<T> implements ScopedProvider<T> {

    static {
        new InstanceFactory<>(null);
    }

    private final T value;

    private InstanceFactory(T value) {
        this.value = value;
    }

    /**
     * A null instance fails here with a NullPointerException carrying the given message.
     */
    public static <T> ScopedProvider<T> of(T instance) {
        return new InstanceFactory<T>(Preconditions.requireNonNullWithMessage(instance, "instance cannot be null"));
    }

    @Override
    public T get() {
        return value;
    }

}
