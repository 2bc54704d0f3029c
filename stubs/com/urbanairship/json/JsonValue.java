/*
 * Stand-in for Urban Airship's JSON model (the library is not served): one JSON value, wrapping
 * null, a string, a number, a boolean, a JsonList or a JsonMap.
 */
package com.urbanairship.json;

public class JsonValue implements JsonSerializable {

    public static final JsonValue NULL = new JsonValue(null);

    private final Object value;

    private JsonValue(Object value) {
        this.value = value;
    }

    /**
     * Wraps a value: JsonSerializable objects give their own JsonValue, strings, numbers and
     * booleans are kept, null gives NULL and anything else its string form.
     */
    public static JsonValue wrapOpt(Object object) {
        if (object == null) {
            return NULL;
        }
        if (object instanceof JsonSerializable) {
            return ((JsonSerializable) object).toJsonValue();
        }
        if (object instanceof String || object instanceof Number || object instanceof Boolean) {
            return new JsonValue(object);
        }
        return new JsonValue(object.toString());
    }

    static JsonValue of(JsonList list) {
        return new JsonValue(list);
    }

    static JsonValue of(JsonMap map) {
        return new JsonValue(map);
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean isString() {
        return value instanceof String;
    }

    public boolean isNumber() {
        return value instanceof Number;
    }

    public boolean isJsonList() {
        return value instanceof JsonList;
    }

    public boolean isJsonMap() {
        return value instanceof JsonMap;
    }

    /**
     * The string, or null when this is no string.
     */
    public String getString() {
        return isString() ? (String) value : null;
    }

    /**
     * The string, or "" when this is no string.
     */
    public String optString() {
        return isString() ? (String) value : "";
    }

    public double getDouble(double defaultValue) {
        return isNumber() ? ((Number) value).doubleValue() : defaultValue;
    }

    public JsonList optList() {
        return isJsonList() ? (JsonList) value : JsonList.EMPTY_LIST;
    }

    public JsonMap optMap() {
        return isJsonMap() ? (JsonMap) value : JsonMap.EMPTY_MAP;
    }

    @Override
    public JsonValue toJsonValue() {
        return this;
    }

    /**
     * Numbers are equal by their double value; everything else by equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof JsonValue)) return false;
        Object other = ((JsonValue) o).value;
        if (value == null || other == null) return value == other;
        if (value instanceof Number && other instanceof Number) {
            return ((Number) value).doubleValue() == ((Number) other).doubleValue();
        }
        return value.equals(other);
    }

    @Override
    public int hashCode() {
        if (value instanceof Number) {
            return Double.valueOf(((Number) value).doubleValue()).hashCode();
        }
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public String toString() {
        return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
    }
}
