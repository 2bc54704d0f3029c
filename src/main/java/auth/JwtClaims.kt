package auth

/**
 * Specialized representation of a JSON Web Token (JWT)
 *
 * @property claims A specialized view of all JWT claims
 */
interface JwtClaims {

    /**
     * All JWT claims
     */
    val claims: Map<String, Any>
}
