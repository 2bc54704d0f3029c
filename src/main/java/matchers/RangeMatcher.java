package matchers;

import lr.c_2;
import lr.h_2;
import lr.i_2;

public class RangeMatcher extends i_2 {

    private final Double atLeast;
    private final Double atMost;

    public RangeMatcher(Double atLeast, Double atMost) {
        this.atLeast = atLeast;
        this.atMost = atMost;
    }

    @Override
    protected boolean c(h_2 value, boolean contains) {
        // Each bound is optional. A null bound is skipped, so with both null every value matches,
        // even one where value.E() is false.
        if (atLeast != null) {
            if (!value.E()) {
                return false;
            }

            // A value equal to atLeast passes.
            if (value.d(0) < atLeast) {
                return false;
            }
        }

        if (atMost != null) {
            // Both bounds are inclusive. For example, atLeast 1.0 and atMost 5.0 accept 1.0 and
            // 5.0 but reject 5.1.
            return value.E() && !(value.d(0) > atMost);
        }

        return true;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RangeMatcher that = (RangeMatcher) o;

        if (atLeast != null ? !atLeast.equals(that.atLeast) : that.atLeast != null) return false;
        return atMost != null ? atMost.equals(that.atMost) : that.atMost == null;
    }

    @Override
    public int hashCode() {
        int result = (atLeast != null ? atLeast.hashCode() : 0);
        result = (31 * result) + (atMost != null ? atMost.hashCode() : 0);
        return result;
    }

    @Override
    public h_2 toJsonValue() {
        return c_2.h()
                .i("at_least", atLeast)
                .i("at_most", atMost)
                .a().toJsonValue();
    }

}
