/*
 * Static null checks. requireSet throws IllegalStateException with the class's canonical name in
 * the message. The other two delegate to Objects.requireNonNull and return the reference they were
 * given.
 */
package app.di;

import java.util.Objects;

public final class Preconditions {

    public static <T> void requireSet(T value, Class<T> clazz) {
        if (value == null) {
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }

    public static <T> T requireNonNull(T reference) {
        return Objects.requireNonNull(reference);
    }

    public static <T> T requireNonNullWithMessage(T reference, String message) {
        return Objects.requireNonNull(reference, message);
    }

}
