/*
 * Pins down small behaviours of the collection, JSON, enum and array helpers in app.util, one test
 * per group of helpers, each with literal inputs and expected outputs.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CollectionRulesTest {

    @Test
    public void uniqueStringListKeepsFirstOccurrenceAndFindsSimpleNames() {
        // The repeated "a.b Foo" is dropped, and the entry keeps its first position.
        UniqueStringList list = new UniqueStringList("a.b Foo", "com.x.Y", "a.b Foo");
        assertArrayEquals(new String[]{"a.b Foo", "com.x.Y"}, list.toArray());
        assertEquals("a.b Foo,com.x.Y", list.join());
        // Matching is by simple name: "Foo" finds "a.b Foo" at 0, and "org.x.Y" finds "com.x.Y" at
        // 1 although the packages differ.
        assertEquals(0, list.indexOfName("Foo"));
        assertEquals(1, list.indexOfName("org.x.Y"));
        assertEquals(-1, list.indexOfName("Bar"));
    }

    @Test
    public void jsonArrayUtilsAreNullSafeAndCompareStringForms() throws Exception {
        assertTrue(JsonArrayUtils.isEmpty(null));
        assertTrue(JsonArrayUtils.isEmpty(new JSONArray()));
        assertNull(JsonArrayUtils.optFirstString(new JSONArray()));
        JSONArray array = new JSONArray("[5, \"b\"]");
        // The number 5 comes back as the string "5", and containsString compares against that
        // string form.
        assertEquals("5", JsonArrayUtils.optFirstString(array));
        assertTrue(JsonArrayUtils.containsString("5", array));
        assertFalse(JsonArrayUtils.containsString(null, array));
        assertFalse(JsonArrayUtils.containsString("c", array));
    }

    @Test
    public void dbUtilsJoinEnumNamesInDeclarationOrder() {
        // EnumSet keeps declaration order, so the result is SECONDS then DAYS whatever order
        // EnumSet.of was given; an empty set gives an empty string.
        assertEquals("SECONDS,DAYS", DbUtils.joinEnumNames(EnumSet.of(TimeUnit.DAYS, TimeUnit.SECONDS)));
        assertEquals("", DbUtils.joinEnumNames(EnumSet.noneOf(TimeUnit.class)));
    }

    @Test
    public void arrayUtilsJoinRestartsFromStartAndSubsetsCountCopies() {
        // With items, the start "(" is followed by the items joined with ","; with no items, the
        // empty form "()" is returned instead.
        assertEquals("(a,b", ArrayUtils.join("(", "", ",", "()", "a", "b"));
        assertEquals("()", ArrayUtils.join("(", "", ",", "()"));
        // Only when the flag is true does " x " count as containing "x".
        assertTrue(ArrayUtils.containsString(new String[]{" x "}, "x", true));
        assertFalse(ArrayUtils.containsString(new String[]{" x "}, "x", false));
        // isSubsetOf counts {"a", "a"} as a subset of {"a"}, so duplicates are not matched one for
        // one.
        assertTrue(ArrayUtils.isSubsetOf(new String[]{"a", "a"}, new String[]{"a"}));
        assertFalse(ArrayUtils.containsAll(new String[]{"a"}, new String[]{"a", "b"}));
        assertArrayEquals(new Integer[]{3, 2, 1}, ArrayUtils.reverse(new Integer[]{1, 2, 3}));
    }
}
