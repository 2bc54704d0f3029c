package matchers;

import lr.c_2;
import lr.h_2;
import lr.i_2;

public class PresenceMatcher extends i_2 {

    private final boolean present;

    public PresenceMatcher(boolean present) {
        this.present = present;
    }

    @Override
    protected boolean c(h_2 value, boolean contains) {
        // Each value matches exactly one of the two settings: true matches when value.C() is
        // false, false when it is true.
        if (present) {
            return !value.C();
        } else {
            return value.C();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PresenceMatcher that = (PresenceMatcher) o;
        return present == that.present;
    }

    @Override
    public int hashCode() {
        // Only 1 or 0, consistent with equals comparing present alone.
        return (present ? 1 : 0);
    }

    @Override
    public h_2 toJsonValue() {
        return c_2.h()
                .i("is_present", present)
                .a().toJsonValue();
    }

}
