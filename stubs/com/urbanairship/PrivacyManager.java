/*
 * Stand-in for Urban Airship's PrivacyManager: a set of enabled feature flags.
 */
package com.urbanairship;

public class PrivacyManager {

    private int enabledFeatures;

    public synchronized void enable(int... features) {
        for (int feature : features) {
            enabledFeatures |= feature;
        }
    }

    public synchronized void disable(int... features) {
        for (int feature : features) {
            enabledFeatures &= ~feature;
        }
    }

}
