package auth

/**
 * Decodes a JWT token and performs verification
 */
interface JwtDecoder {

    /**
     * Decodes the JWT token
     *
     * @param token The JWT token
     *
     * @return The claims as [auth.JwtClaims]
     */
    @Throws(xo.a_2::class)
    fun decode(token: String, audience: String): JwtClaims

    /**
     * Decodes the JWT token
     *
     * @param token The JWT token
     *
     * @return The claims as [auth.JwtClaims]
     */
    @Throws(xo.a_2::class)
    fun decode(token: String): JwtClaims
}
