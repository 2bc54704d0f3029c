/*
 * Stand-in for Urban Airship's JSON model (the library is not served): a JSON object, its keys in
 * insertion order.
 */
package com.urbanairship.json;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonMap implements Iterable<Map.Entry<String, JsonValue>>, JsonSerializable {

    public static final JsonMap EMPTY_MAP = new JsonMap(null);

    private final Map<String, JsonValue> map;

    public JsonMap(Map<String, JsonValue> map) {
        this.map = map == null ? Collections.<String, JsonValue>emptyMap() : new LinkedHashMap<>(map);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int size() {
        return map.size();
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    /**
     * The value under key, or JsonValue.NULL when there is none.
     */
    public JsonValue opt(String key) {
        JsonValue value = map.get(key);
        return value == null ? JsonValue.NULL : value;
    }

    @Override
    public Iterator<Map.Entry<String, JsonValue>> iterator() {
        return Collections.unmodifiableMap(map).entrySet().iterator();
    }

    @Override
    public JsonValue toJsonValue() {
        return JsonValue.of(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JsonMap && map.equals(((JsonMap) o).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return map.toString();
    }

    public static class Builder {

        private final Map<String, JsonValue> map = new LinkedHashMap<>();

        /**
         * Puts the wrapped value; a null value (or one that wraps to JSON null) is left out.
         */
        public Builder putOpt(String key, Object value) {
            JsonValue jsonValue = JsonValue.wrapOpt(value);
            if (!jsonValue.isNull()) {
                map.put(key, jsonValue);
            }
            return this;
        }

        public JsonMap build() {
            return new JsonMap(map);
        }
    }
}
