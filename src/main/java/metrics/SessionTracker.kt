package metrics

import usermodel.UserState

/**
 * The signed-in user whose session the tracked events belong to.
 */
class SessionTracker {
    @Volatile
    private var userDetails: UserState? = null

    fun setUserDetails(userDetails: UserState?) {
        this.userDetails = userDetails
    }

    fun getUserDetails(): UserState? = userDetails
}
