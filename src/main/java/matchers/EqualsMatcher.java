package matchers;

import java.util.Map;

import lr.b_2;
import lr.c_2;
import lr.h_2;
import lr.i_2;

/**
 * Compares against expected. When contains is set, nested values are compared leniently; otherwise
 * plain equals decides.
 */
public class EqualsMatcher extends i_2 {

    private final h_2 expected;

    public EqualsMatcher(h_2 expected) {
        this.expected = expected;
    }

    @Override
    protected boolean c(h_2 value, boolean contains) {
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

    public boolean matches(h_2 matcher, h_2 value, boolean contains) {

        // Null on either side becomes h_2.g, so a null expected matches a null value.
        if (matcher == null) {
            matcher = h_2.g;
        }

        if (value == null) {
            value = h_2.g;
        }

        // Without contains, no lenient rule below applies.
        if (!contains) {
            return matcher.equals(value);
        } else {
            if (matcher.F()) {
                if (!value.F()) {
                    return false;
                }

                // This branch ignores case, so "Hall" and "HALL" match.
                return matcher.M().equalsIgnoreCase(value.n());
            } else if (matcher.v()) {
                if (!value.v()) {
                    return false;
                }

                b_2 matcherArray = matcher.I();
                b_2 valueArray = value.I();

                // Sizes must agree and elements must match position by position. Each level
                // recurses with the same contains flag.
                if (matcherArray.size() != valueArray.size()) {
                    return false;
                }

                for (int i = 0; i < matcherArray.size(); i++) {
                    if (!matches(matcherArray.b(i), valueArray.b(i), contains)) {
                        return false;
                    }
                }

                return true;
            } else if (matcher.x()) {
                if (!value.x()) {
                    return false;
                }

                c_2 matcherObject = matcher.K();
                c_2 valueObject = value.K();

                // Equal sizes plus every matcher key being present means the key sets are
                // identical, so an extra key in the value fails.
                if (matcherObject.size() != valueObject.size()) {
                    return false;
                }

                for (Map.Entry<String, h_2> entry : matcherObject) {
                    if (!valueObject.b(entry.getKey())) {
                        return false;
                    }

                    if (!matches(valueObject.d(entry.getKey()), entry.getValue(), contains)) {
                        return false;
                    }
                }

                return true;
            }

            // Any other kind falls back to plain equality, even with contains set.
            return matcher.equals(value);
        }
    }

    @Override
    public h_2 toJsonValue() {
        return c_2.h()
                .i("equals", expected)
                .a()
                .toJsonValue();
    }

}
