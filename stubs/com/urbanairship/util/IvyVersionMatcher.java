/*
 * Stand-in for Urban Airship's version matcher (the library is not served): the test that a
 * version string meets a constraint, as the version matcher calls it.
 */
package com.urbanairship.util;

public interface IvyVersionMatcher {
    boolean apply(String version);
}
