package app.proxy.auth

/***
 * This interface represents a authentication end-point. It's defined this way in order to
 * make the authentication endpoint pluggable. Either through dependency injection, or through
 * extension
 */
interface AuthService {

    /***
     * This method performs the actual authentication.
     * @param username The username provided by the users
     * @param password The plain text password that was provided by the user
     */
    suspend fun login(username: String, password: String): LoginResponse

    /**
     * The login response.
     */
    data class LoginResponse(val success: Boolean, val userId: String, val userToken: String)
}
