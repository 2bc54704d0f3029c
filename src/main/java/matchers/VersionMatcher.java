package matchers;

import lr.c_2;
import lr.h_2;
import lr.i_2;

import wr.j_2;

public class VersionMatcher extends i_2 {

    private final j_2 versionCheck;

    public VersionMatcher(j_2 versionCheck) {
        this.versionCheck = versionCheck;
    }


    @Override
    protected boolean c(h_2 value, boolean contains) {
        // versionCheck only receives value.n() when value.F() is true. Otherwise the match is
        // false without calling it.
        return value.F() && versionCheck.apply(value.n());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VersionMatcher that = (VersionMatcher) o;
        return versionCheck.equals(that.versionCheck);
    }

    @Override
    public int hashCode() {
        return versionCheck.hashCode();
    }

    @Override
    public h_2 toJsonValue() {
        return c_2.h()
                .i("version_matches", versionCheck)
                .a().toJsonValue();
    }

}
