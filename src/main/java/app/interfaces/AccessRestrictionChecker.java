package app.interfaces;

import app.events2.AccessRestriction;
import app.social.types.VisibilityState;

/**
 * Decides how a restricted row shows for the current user.
 */
public interface AccessRestrictionChecker {
    VisibilityState check(AccessRestriction restriction);
}
