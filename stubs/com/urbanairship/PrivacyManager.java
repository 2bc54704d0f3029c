/*
 * Stand-in for Urban Airship's PrivacyManager: keeps the enabled feature flags in memory.
 */
package com.urbanairship;

public class PrivacyManager {

    /**
     * Kept only in memory here; Urban Airship stores the flags.
     */
    private int enabled;

    public synchronized void setEnabledFeatures(int... features) {
        enabled = combine(features);
    }

    public synchronized void enable(int... features) {
        enabled |= combine(features);
    }

    public synchronized void disable(int... features) {
        enabled &= ~combine(features);
    }

    public synchronized int getEnabledFeatures() {
        return enabled;
    }

    private static int combine(int... features) {
        int all = 0;
        for (int f : features) {
            all |= f;
        }
        return all;
    }
}
