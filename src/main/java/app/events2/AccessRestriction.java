/*
 * Holds one event row's serial, restriction and effect together with the visibility state a
 * checker assigns to it, and supplies the values written as one Allowed table row.
 */
package app.events2;

import app.social.types.VisibilityState;

public class AccessRestriction {
    /**
     * Starts as enabled, so a restriction that is never checked is written with the enabled column
     * value.
     */
    private VisibilityState status = VisibilityState.enabled;
    private final String restriction, effect;
    private final long serial;

    public AccessRestriction(long serial, String restriction, String effect) {
        this.serial = serial;
        this.restriction = restriction;
        this.effect = effect;
    }

    public int getAllowed() {
        return status.getColumnValue();
    }

    public String getEffect() {
        return effect;
    }

    public String getRestriction() {
        return restriction;
    }

    public String getTableName() {
        return "event";
    }

    public long getSerial() {
        return serial;
    }

    public void setStatus(VisibilityState status) {
        this.status = status;
    }
}
