/*
 * Matches numbers within optional inclusive bounds, ignoring contains, and writes the bounds back
 * as at_least and at_most.
 */
package matchers;

import com.urbanairship.json.JsonMap;
import com.urbanairship.json.JsonValue;
import com.urbanairship.json.ValueMatcher;

public class RangeMatcher extends ValueMatcher {

    private final Double atLeast;
    private final Double atMost;

    public RangeMatcher(Double atLeast, Double atMost) {
        this.atLeast = atLeast;
        this.atMost = atMost;
    }

    @Override
    protected boolean apply(JsonValue value, boolean contains) {
        // Each bound is optional. A null bound is skipped, so with both null every value matches,
        // even one where value.isNumber() is false.
        if (atLeast != null) {
            if (!value.isNumber()) {
                return false;
            }

            // Inclusive lower bound: with atLeast 5, a value of 5 passes and 4.9 fails.
            if (value.getDouble(0) < atLeast) {
                return false;
            }
        }

        if (atMost != null) {
            // Inclusive upper bound that also rejects non-numbers; with atMost 10, 10 passes and
            // 10.5 fails.
            return value.isNumber() && !(value.getDouble(0) > atMost);
        }

        return true;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RangeMatcher that = (RangeMatcher) o;

        // Null-aware field comparison; bounds of null and 0.0 make different matchers.
        if (atLeast != null ? !atLeast.equals(that.atLeast) : that.atLeast != null) return false;
        return atMost != null ? atMost.equals(that.atMost) : that.atMost == null;
    }

    @Override
    public int hashCode() {
        // Each null bound contributes 0 before the 31-multiplier fold, matching the null handling
        // in equals.
        int result = (atLeast != null ? atLeast.hashCode() : 0);
        result = (31 * result) + (atMost != null ? atMost.hashCode() : 0);
        return result;
    }

    @Override
    public JsonValue toJsonValue() {
        return JsonMap.newBuilder()
                .putOpt("at_least", atLeast)
                .putOpt("at_most", atMost)
                .build().toJsonValue();
    }

}
