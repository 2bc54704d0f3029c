/*
 * Stand-in for Urban Airship's JSON model (the library is not served): something that can be
 * written as a JsonValue.
 */
package com.urbanairship.json;

public interface JsonSerializable {
    JsonValue toJsonValue();
}
