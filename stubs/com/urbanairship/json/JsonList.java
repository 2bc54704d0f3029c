/*
 * Stand-in for Urban Airship's JSON model (the library is not served): a JSON array.
 */
package com.urbanairship.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class JsonList implements Iterable<JsonValue>, JsonSerializable {

    public static final JsonList EMPTY_LIST = new JsonList(null);

    private final List<JsonValue> list;

    public JsonList(List<JsonValue> list) {
        this.list = list == null ? Collections.<JsonValue>emptyList() : new ArrayList<>(list);
    }

    public int size() {
        return list.size();
    }

    public JsonValue get(int index) {
        return list.get(index);
    }

    @Override
    public Iterator<JsonValue> iterator() {
        return Collections.unmodifiableList(list).iterator();
    }

    @Override
    public JsonValue toJsonValue() {
        return JsonValue.of(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JsonList && list.equals(((JsonList) o).list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        // Gives the list's own text form, not compact JSON as Urban Airship does; nested maps
        // print as key=value.
        return list.toString();
    }
}
