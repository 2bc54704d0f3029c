/*
 * Turns a row's access restriction into how the row shows: FeatureRestrictions rates the
 * restriction and its effect for the app context, and that rating becomes invisible, disabled or
 * enabled. One lazily created instance is shared.
 */
package app.defaults;

import com.selbero.azimov.Controller;
import com.selbero.azimov.services.FeatureRestrictions;

import app.events2.AccessRestriction;
import app.interfaces.AccessRestrictionChecker;
import app.social.types.VisibilityState;

/**
 * The default access check: the user's feature restrictions decide, a denied row is disabled or
 * hidden as its effect says.
 */
public class AccessRestrictions implements AccessRestrictionChecker {
    private static AccessRestrictions instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AccessRestrictions getInstance() {
        if (instance == null) {
            instance = new AccessRestrictions();
        }
        return instance;
    }

    @Override
    public VisibilityState check(AccessRestriction restriction) {
        switch (FeatureRestrictions.getInstance().getVisibility(Controller.getContext(),
                restriction.getRestriction(), restriction.getEffect())) {
            case HIDDEN:
                return VisibilityState.invisible;
            case DISABLED:
                return VisibilityState.disabled;
            // Any other visibility leaves the row enabled.
            default:
                return VisibilityState.enabled;
        }
    }
}
