/*
 * Tests list elements against a wrapped predicate; equality, hashing and the JSON form all derive
 * from the same two fields, predicate and index.
 */
package matchers;

import com.urbanairship.json.JsonList;
import com.urbanairship.json.JsonMap;
import com.urbanairship.json.JsonPredicate;
import com.urbanairship.json.JsonValue;
import com.urbanairship.json.ValueMatcher;

/**
 * Matches when the predicate accepts one element of value.optList(), or only the element at index when
 * an index is set. value.isJsonList() must be true first.
 */
public class ArrayContainsMatcher extends ValueMatcher {

    private final JsonPredicate predicate;

    /**
     * Null means search all elements; otherwise it is a position checked against the list bounds,
     * so -1 or size() simply yields no match.
     */
    private final Integer index;

    public ArrayContainsMatcher(JsonPredicate predicate, Integer index) {
        this.predicate = predicate;
        this.index = index;
    }

    @Override
    protected boolean apply(JsonValue value, boolean contains) {
        if (!value.isJsonList()) {
            return false;
        }

        JsonList array =  value.optList();
        if (this.index != null) {
            if (this.index >= 0 && this.index < array.size()) {
                return predicate.apply(array.get(this.index));
            } else {
                return false;
            }
        }

        // Stops at the first accepted element; an empty list matches nothing, e.g. [] with any
        // predicate returns false.
        for (JsonValue child : array) {
            if (predicate.apply(child)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArrayContainsMatcher that = (ArrayContainsMatcher) o;
        // Null-aware comparison: two null indexes are equal, a null and a set index are not.
        if (index != null ? !index.equals(that.index) : that.index != null) return false;
        return predicate.equals(that.predicate);
    }

    @Override
    public int hashCode() {
        // Seeds with 0 for a null index and folds in the predicate hash with the usual 31
        // multiplier, consistent with equals.
        int result = index != null ? index.hashCode() : 0;
        result = (31 * result) + predicate.hashCode();
        return result;
    }

    @Override
    public JsonValue toJsonValue() {
        return JsonMap.newBuilder()
                .putOpt("array_contains", predicate)
                .putOpt("index", index)
                .build().toJsonValue();
    }

}
