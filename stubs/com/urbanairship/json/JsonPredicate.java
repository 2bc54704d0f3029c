/*
 * Stand-in for Urban Airship's JSON model (the library is not served): a test on a JSON value.
 */
package com.urbanairship.json;

public interface JsonPredicate extends JsonSerializable {
    boolean apply(JsonSerializable value);
}
