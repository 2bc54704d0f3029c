/*
 * Matches on whether a JSON value is non-null, ignoring the contains flag, and serializes its one
 * setting under is_present.
 */
package matchers;

import com.urbanairship.json.JsonMap;
import com.urbanairship.json.JsonValue;
import com.urbanairship.json.ValueMatcher;

public class PresenceMatcher extends ValueMatcher {

    private final boolean present;

    public PresenceMatcher(boolean present) {
        this.present = present;
    }

    @Override
    protected boolean apply(JsonValue value, boolean contains) {
        // Each value matches exactly one of the two settings: true matches when value.isNull() is
        // false, false when it is true.
        if (present) {
            return !value.isNull();
        } else {
            return value.isNull();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PresenceMatcher that = (PresenceMatcher) o;
        // Two matchers are equal exactly when their present flags agree.
        return present == that.present;
    }

    @Override
    public int hashCode() {
        // Maps true to 1 and false to 0, so the two settings hash apart and agree with equals.
        return (present ? 1 : 0);
    }

    @Override
    public JsonValue toJsonValue() {
        return JsonMap.newBuilder()
                .putOpt("is_present", present)
                .build().toJsonValue();
    }

}
