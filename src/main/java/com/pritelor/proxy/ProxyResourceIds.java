/*
 * Holds two fixed int constants, firstId and secondId, for package code.
 */
package com.pritelor.proxy;

public final class ProxyResourceIds {
    public static final int firstId = 2131296771;
    public static final int secondId = 2131297340;
}
