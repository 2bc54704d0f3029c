package app.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Maintain a list of strings
 */
public class UniqueStringList {

    /**
     * Store a copy of the list so we can make sure there aren't duplicates.
     */
    private ArrayList<String> items = new ArrayList<>();

    /**
     * Internal array that stores the last part of a name, following a " ".
     */
    private ArrayList<String> simpleNames = new ArrayList<>();

    /**
     * Add this variable arguments of the string to this list.
     */
    public UniqueStringList(final String... values) {
        for (String item : values) {
            add(item);
        }
    }

    /**
     * Add a simple named identifier.
     */
    private void addSimpleName(final String item) {
        final int pos = item.lastIndexOf(" ");
        // For example "a.b Foo" gives "Foo"; a name without a space is kept whole.
        simpleNames.add(pos >= 0 ? item.substring(pos + 1) : item);
    }

    /**
     * Remove everything up to and including the first ".".
     */
    private String stripPackage(final String name) {
        // Only the first segment is dropped. For example "com.x.Y" gives "x.Y".
        final int start = name.indexOf(".");
        if (start < 0) {
            return name;
        }

        return name.substring(start + 1);
    }

    /**
     * Append to list, only if we don't already have it.
     *
     * @param item - The item.
     */
    public void add(final String item) {
        // The comparison is exact and case-sensitive. A duplicate is ignored and keeps its first
        // position.
        if (!items.contains(item)) {
            items.add(item);
            addSimpleName(item);
        }
    }

    /**
     * Join this list, separated by comma.
     */
    public String join() {
        // Items are joined as they are, so a comma inside an item is indistinguishable from a
        // separator.
        return TextUtils.join(",", items);
    }

    /**
     * The list as the column part of a SELECT, the same as join().
     */
    public String getColumns() {
        return join();
    }

    /**
     * Return an array of strings.
     */
    public String[] toArray() {
        return items.toArray(new String[items.size()]);
    }

    /**
     * Return the index of the given name among the simple names, or -1.
     */
    public int indexOfName(final String input) {

        // Search for a simple named index.
        for (int i = 0; i < simpleNames.size(); i++) {
            if (simpleNames.get(i).equals(input)) {
                return i;
            }
        }

        // Search for a stripped name
        for (int i = 0; i < simpleNames.size(); i++) {
            if (stripPackage(simpleNames.get(i)).equals(stripPackage(input))) {
                return i;
            }
        }

        return -1;
    }
}
