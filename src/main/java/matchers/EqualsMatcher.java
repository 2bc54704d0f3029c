/*
 * Compares a JSON value to a fixed expected value, either by plain equality or, when contains is
 * set, by a looser structural match that recurses through lists and maps. apply passes its stored
 * value to matches, which is also public for direct use.
 */
package matchers;

import java.util.Map;

import com.urbanairship.json.JsonList;
import com.urbanairship.json.JsonMap;
import com.urbanairship.json.JsonValue;
import com.urbanairship.json.ValueMatcher;

public class EqualsMatcher extends ValueMatcher {

    private final JsonValue expected;

    public EqualsMatcher(JsonValue expected) {
        this.expected = expected;
    }

    @Override
    protected boolean apply(JsonValue value, boolean contains) {
        return matches(expected, value, contains);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EqualsMatcher that = (EqualsMatcher) o;
        return expected.equals(that.expected);
    }

    @Override
    public int hashCode() {
        return expected.hashCode();
    }

    /**
     * With contains false the result is JsonValue equality, so strings differing in case fail;
     * contains true ignores case, e.g. "Abc" against "abc" matches.
     */
    public boolean matches(JsonValue matcher, JsonValue value, boolean contains) {

        // Null on either side becomes JsonValue.NULL, so a null expected matches a null value.
        if (matcher == null) {
            matcher = JsonValue.NULL;
        }

        if (value == null) {
            value = JsonValue.NULL;
        }

        if (!contains) {
            return matcher.equals(value);
        } else {
            // Strings compare whole and case-insensitively, not as substrings, so "ab" does not
            // match "abc".
            if (matcher.isString()) {
                if (!value.isString()) {
                    return false;
                }

                return matcher.optString().equalsIgnoreCase(value.getString());
            } else if (matcher.isJsonList()) {
                if (!value.isJsonList()) {
                    return false;
                }

                JsonList matcherArray = matcher.optList();
                JsonList valueArray = value.optList();

                // Lists must match in length and order: [1, 2] fails against [2, 1] and against
                // [1, 2, 3].
                if (matcherArray.size() != valueArray.size()) {
                    return false;
                }

                for (int i = 0; i < matcherArray.size(); i++) {
                    if (!matches(matcherArray.get(i), valueArray.get(i), contains)) {
                        return false;
                    }
                }

                return true;
            } else if (matcher.isJsonMap()) {
                if (!value.isJsonMap()) {
                    return false;
                }

                JsonMap matcherObject = matcher.optMap();
                JsonMap valueObject = value.optMap();

                // Maps need the same key count and every expected key present, so no extra or
                // missing keys are allowed; each shared key's values then recurse with contains
                // still set.
                if (matcherObject.size() != valueObject.size()) {
                    return false;
                }

                for (Map.Entry<String, JsonValue> entry : matcherObject) {
                    if (!valueObject.containsKey(entry.getKey())) {
                        return false;
                    }

                    if (!matches(valueObject.opt(entry.getKey()), entry.getValue(), contains)) {
                        return false;
                    }
                }

                return true;
            }

            // Numbers, booleans and null fall through to plain equality even in contains mode.
            return matcher.equals(value);
        }
    }

    @Override
    public JsonValue toJsonValue() {
        return JsonMap.newBuilder()
                .putOpt("equals", expected)
                .build()
                .toJsonValue();
    }

}
