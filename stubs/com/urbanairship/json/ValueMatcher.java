/*
 * Stand-in for Urban Airship's JSON model (the library is not served): the base of the matchers
 * that test one JSON value, optionally ignoring case.
 */
package com.urbanairship.json;

public abstract class ValueMatcher implements JsonSerializable {

    protected abstract boolean apply(JsonValue value, boolean ignoreCase);
}
