package matchers;

import lr.b_2;
import lr.c_2;
import lr.e_2;
import lr.h_2;
import lr.i_2;

/**
 * Matches when the predicate accepts one element of value.I(), or only the element at index when
 * an index is set. value.v() must be true first.
 */
public class ArrayContainsMatcher extends i_2 {

    private final e_2 predicate;

    private final Integer index;

    public ArrayContainsMatcher(e_2 predicate, Integer index) {
        this.predicate = predicate;
        this.index = index;
    }

    @Override
    protected boolean c(h_2 value, boolean contains) {
        if (!value.v()) {
            return false;
        }

        b_2 array =  value.I();
        // With an index, only that position is tested. An index below zero, or at or past the
        // size, yields false rather than throwing.
        if (this.index != null) {
            if (this.index >= 0 && this.index < array.size()) {
                return predicate.apply(array.b(this.index));
            } else {
                return false;
            }
        }

        // Without an index, true at the first child the predicate accepts. An empty array yields
        // false.
        for (h_2 child : array) {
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
        // Index takes part in equality, so the same predicate with different indexes gives
        // different matchers; null equals only null.
        if (index != null ? !index.equals(that.index) : that.index != null) return false;
        return predicate.equals(that.predicate);
    }

    @Override
    public int hashCode() {
        int result = index != null ? index.hashCode() : 0;
        result = (31 * result) + predicate.hashCode();
        return result;
    }

    @Override
    public h_2 toJsonValue() {
        return c_2.h()
                .i("array_contains", predicate)
                .i("index", index)
                .a().toJsonValue();
    }

}
