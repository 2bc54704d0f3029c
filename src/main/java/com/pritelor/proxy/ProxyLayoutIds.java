/*
 * Holds one fixed int constant, layoutId, for code in this package.
 */
package com.pritelor.proxy;

public final class ProxyLayoutIds {
    public static final int layoutId = 2131493182;
}
