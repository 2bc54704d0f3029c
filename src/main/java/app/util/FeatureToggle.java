package app.util;

/**
 * Feature switch.
 */
public class FeatureToggle {
    /**
     * Is this feature enabled? Always false.
     */
    public static boolean isEnabled() {
        // This returns a constant, so the result never changes at runtime.
        return false;
    }
}
