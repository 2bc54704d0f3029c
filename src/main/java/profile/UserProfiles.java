package profile;

import com.pritelor.core.user.UserSession;

import usermodel.UserProfile;
import usermodel.UserState;

/**
 * Reads the profile of the user signed in to a session.
 */
public final class UserProfiles {

    private UserProfiles() {
    }

    /**
     * Null when there is no session, no one is signed in or the profile is not known.
     */
    public static UserProfile fromSession(UserSession session) {
        UserState state = session != null ? session.getState() : null;
        return state != null ? state.getProfile() : null;
    }
}
