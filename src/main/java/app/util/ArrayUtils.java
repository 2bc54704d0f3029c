/*
 * Static helpers for string and long arrays: joining into one string, concatenating, membership
 * and subset tests, converting to and from ArrayList, and reversing in place. The string
 * membership tests in containsAll and isSubsetOf both use containsString with exact comparison.
 */
package app.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class ArrayUtils {

    /**
     * Builds start followed by token+value for each value, with delimeter between them; start "(",
     * token "?", delimeter "," and values a, b give "(?a,?b". When values is null or empty the
     * result is just initial.
     */
    public static String join(String start, String token, String delimeter, String initial,
            String... values) {
        StringBuilder sb = new StringBuilder(initial);

        if (values != null && values.length > 0) {
            boolean first = true;
            for (String value : values) {
                if (first) {
                    first = false;
                    // The first value restarts the builder from start, so initial only survives
                    // when there are no values.
                    sb = new StringBuilder(start);
                } else if (sb.length() > start.length()) {
                    sb.append(delimeter);
                }
                sb.append(token).append(value);
            }
        }

        return sb.toString();
    }

    public static String[] concat(final String[] a, final String[] b) {
        final String[] result = new String[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static <T> boolean contains(T[] values, T value) {
        if (values != null) {
            for (T element : values) {
                if (element.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containsAll(final String[] superSet, final String[] subSet) {
        for (final String value : subSet) {
            if (!containsString(superSet, value, false)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only array elements are trimmed, never value; TextUtils.equals treats two nulls as equal.
     */
    public static boolean containsString(String[] values, String value, boolean ignoreSpaces) {
        for (String element : values) {
            if (element != null && ignoreSpaces) {
                element = element.trim();
            }

            if (TextUtils.equals(element, value)) {
                return true;
            }
        }
        return false;
    }

    public static long[] toLongArray(final ArrayList<Long> values) {
        final long[] result = new long[values.size()];
        for (int index = 0; index < values.size(); index++) {
            result[index] = values.get(index);
        }
        return result;
    }

    public static String[] toStringArray(final ArrayList<String> values) {
        return values.toArray(new String[values.size()]);
    }

    public static ArrayList<Long> toLongList(final long[] values) {
        final ArrayList<Long> result = new ArrayList<Long>();
        if (values != null) {
            for (long value : values) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Each item of array1, duplicates included, must appear in array2; an empty array1 gives 0 ==
     * 0, so true.
     */
    public static boolean isSubsetOf(String[] array1, String[] array2) {
        int commonElems = 0;
        for (final String item : array1) {
            if (containsString(array2, item, false)) commonElems++;
        }
        return commonElems == array1.length;
    }

    /**
     * Swaps pairs inward and returns the same array; with length 5, 0↔4 and 1↔3 swap while 2
     * stays.
     */
    public static <T> T[] reverse(T[] source) {
        for (int ix = 0; ix < source.length / 2; ix++) {
            T temp = source[ix];
            source[ix] = source[source.length - 1 - ix];
            source[source.length - 1 - ix] = temp;
        }
        return source;
    }

}
