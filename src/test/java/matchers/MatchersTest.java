/*
 * Unit tests for the JSON value matchers. Each test builds a matcher directly and calls
 * apply(value, flag), where the equality test shows that a true flag makes string comparison
 * ignore case. A helper packs plain Java values into a JSON list so that array and nested cases
 * can be written inline. Each test is a chain of independent assertions and shares no state with
 * the others.
 */
package matchers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.urbanairship.json.JsonList;
import com.urbanairship.json.JsonMap;
import com.urbanairship.json.JsonPredicate;
import com.urbanairship.json.JsonSerializable;
import com.urbanairship.json.JsonValue;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class MatchersTest {

    /**
     * Wraps each argument with JsonValue.wrapOpt so that mixed strings and numbers become one JSON
     * array value. With no arguments it yields an empty array, which the array-contains test uses.
     */
    private static JsonValue list(Object... values) {
        JsonValue[] wrapped = new JsonValue[values.length];
        for (int i = 0; i < values.length; i++) {
            wrapped[i] = JsonValue.wrapOpt(values[i]);
        }
        return new JsonList(Arrays.asList(wrapped)).toJsonValue();
    }

    @Test
    public void rangeBoundsAreInclusiveAndNeedANumber() {
        // With bounds 1.0 and 5.0, the values 1 and 5.0 pass and 0.9 and 5.1 fail. The string "3"
        // fails because it is not a number. One bound is enough to demand a number, but with both
        // bounds null even that string passes.
        RangeMatcher range = new RangeMatcher(1.0, 5.0);
        assertTrue(range.apply(JsonValue.wrapOpt(1), false));
        assertTrue(range.apply(JsonValue.wrapOpt(5.0), false));
        assertFalse(range.apply(JsonValue.wrapOpt(5.1), false));
        assertFalse(range.apply(JsonValue.wrapOpt(0.9), false));
        assertFalse(range.apply(JsonValue.wrapOpt("3"), false));
        assertFalse(new RangeMatcher(null, 5.0).apply(JsonValue.wrapOpt("3"), false));
        assertTrue(new RangeMatcher(null, null).apply(JsonValue.wrapOpt("3"), false));
    }

    @Test
    public void presenceTellsNullFromAnyValue() {
        // An empty string and the number 0 both count as present, so only JsonValue.NULL satisfies
        // PresenceMatcher(false).
        assertTrue(new PresenceMatcher(true).apply(JsonValue.wrapOpt(""), false));
        assertFalse(new PresenceMatcher(true).apply(JsonValue.NULL, false));
        assertTrue(new PresenceMatcher(false).apply(JsonValue.NULL, false));
        assertFalse(new PresenceMatcher(false).apply(JsonValue.wrapOpt(0), false));
    }

    @Test
    public void equalsIgnoresCaseOnlyWithContainsAndComparesNestedValues() {
        EqualsMatcher hall = new EqualsMatcher(JsonValue.wrapOpt("Hall"));
        assertTrue(hall.apply(JsonValue.wrapOpt("HALL"), true));
        assertFalse(hall.apply(JsonValue.wrapOpt("HALL"), false));
        // A null expected value matches a null argument.
        assertTrue(new EqualsMatcher(null).apply(null, false));

        // Lists compare element by element, in order. "A" matches "a" when case is ignored, and 1
        // matches 1.0. A shorter list or a swapped order fails.
        EqualsMatcher pair = new EqualsMatcher(list("a", 1));
        assertTrue(pair.apply(list("A", 1.0), true));
        assertFalse(pair.apply(list("a"), true));
        assertFalse(pair.apply(list(1, "a"), true));

        // Maps must have the same keys. A value that differs only in case matches, an extra
        // "floor" key fails, and a key swapped with its value fails.
        JsonValue room = JsonMap.newBuilder().putOpt("room", "Hall").build().toJsonValue();
        EqualsMatcher byRoom = new EqualsMatcher(room);
        assertTrue(byRoom.apply(JsonMap.newBuilder().putOpt("room", "hall").build().toJsonValue(), true));
        assertFalse(byRoom.apply(JsonMap.newBuilder().putOpt("room", "hall").putOpt("floor", 2).build()
                .toJsonValue(), true));
        assertFalse(byRoom.apply(JsonMap.newBuilder().putOpt("hall", "room").build().toJsonValue(), true));
    }

    @Test
    public void arrayContainsTestsEveryElementOrOnlyTheIndexedOne() {
        // This predicate accepts only the number 2. Its JSON form is just a label that the
        // interface requires.
        JsonPredicate isTwo = new JsonPredicate() {
            @Override
            public boolean apply(JsonSerializable value) {
                return JsonValue.wrapOpt(2).equals(value.toJsonValue());
            }

            @Override
            public JsonValue toJsonValue() {
                return JsonValue.wrapOpt("is two");
            }
        };
        // With a null index every element is tried, so [1,2,3] matches, while an empty list or a
        // bare non-array 2 does not. With an index only that position is checked: index 1 holds 2,
        // index 0 holds 1, and indexes 3 and -1 lie outside the list and give false rather than an
        // error.
        assertTrue(new ArrayContainsMatcher(isTwo, null).apply(list(1, 2, 3), false));
        assertFalse(new ArrayContainsMatcher(isTwo, null).apply(list(), false));
        assertFalse(new ArrayContainsMatcher(isTwo, null).apply(JsonValue.wrapOpt(2), false));
        assertTrue(new ArrayContainsMatcher(isTwo, 1).apply(list(1, 2, 3), false));
        assertFalse(new ArrayContainsMatcher(isTwo, 0).apply(list(1, 2, 3), false));
        assertFalse(new ArrayContainsMatcher(isTwo, 3).apply(list(1, 2, 3), false));
        assertFalse(new ArrayContainsMatcher(isTwo, -1).apply(list(1, 2, 3), false));
    }

    @Test
    public void versionIsCheckedOnlyForStrings() {
        // The flag records whether the version predicate ran, which shows that a non-string value
        // is rejected before the predicate is asked.
        AtomicBoolean asked = new AtomicBoolean();
        VersionMatcher atLeastTwo = new VersionMatcher(version -> {
            asked.set(true);
            return version.startsWith("2.");
        });
        assertFalse(atLeastTwo.apply(JsonValue.wrapOpt(2), false));
        assertFalse(asked.get());
        assertTrue(atLeastTwo.apply(JsonValue.wrapOpt("2.1"), false));
        assertFalse(atLeastTwo.apply(JsonValue.wrapOpt("1.9"), false));
    }
}
