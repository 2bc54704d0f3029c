/*
 * Provides null-tolerant reads over org.json arrays: an emptiness test, the first element as a
 * string, and a string membership test. isEmpty is the guard the other two rely on, and it treats
 * a null array like one of length zero.
 */
package app.util;

import androidx.annotation.Nullable;

import org.json.JSONArray;

public class JsonArrayUtils {

    private static final Object NULL_REPLACEMENT = new Object() {
        @Override
        public boolean equals(Object o) {
            return o == this || o == null;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    @Nullable
    public static String optFirstString(JSONArray jsonArray) {
        String ret = null;

        if (!isEmpty(jsonArray)) {
            // Index 0 is known to exist here because the array is non-empty. A non-string element
            // comes back in its string form.
            ret = jsonArray.optString(0, null);
        }

        return ret;
    }

    /**
     * Null safe.
     *
     */
    public static boolean isEmpty(@Nullable JSONArray array) {
        boolean ret = true;

        if (array != null && array.length() != 0) {
            ret = false;
        }

        return ret;
    }

    /**
     * Null safe.
     *
     */
    public static boolean containsString(@Nullable String needle, @Nullable JSONArray haystack) {
        boolean ret = false;

        if (needle != null && !isEmpty(haystack)) {

            for (int i = 0; i < haystack.length(); i++) {

                // optString(i) turns each element into text, so the number 5 matches the needle
                // "5". The loop stops at the first match.
                if (needle.equals(haystack.optString(i))) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }
}
