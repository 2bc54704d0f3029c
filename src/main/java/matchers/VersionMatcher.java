/*
 * Matches string values against a wrapped version check, ignoring contains; equality, hashing and
 * the JSON form all delegate to that one check.
 */
package matchers;

import com.urbanairship.json.JsonMap;
import com.urbanairship.json.JsonValue;
import com.urbanairship.json.ValueMatcher;

import com.urbanairship.util.IvyVersionMatcher;

public class VersionMatcher extends ValueMatcher {

    /**
     * Compared and hashed through its own equals and hashCode, so two matchers are equal only when
     * their checks are.
     */
    private final IvyVersionMatcher versionCheck;

    public VersionMatcher(IvyVersionMatcher versionCheck) {
        this.versionCheck = versionCheck;
    }


    @Override
    protected boolean apply(JsonValue value, boolean contains) {
        // versionCheck only receives value.getString() when value.isString() is true. Otherwise the match is
        // false without calling it.
        return value.isString() && versionCheck.apply(value.getString());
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
    public JsonValue toJsonValue() {
        // The check is stored under version_matches as the map's single key.
        return JsonMap.newBuilder()
                .putOpt("version_matches", versionCheck)
                .build().toJsonValue();
    }

}
