package auth

/**
 * A simple, immutable implementation of [JwtClaims]
 *
 * @property tokenValue The compact serialized format of the JWT
 * @property issuedAt The time at which the JWT was issued
 * @property expiresAt The time at which the JWT expires
 */
data class DefaultJwt(
    val tokenValue: String,
    val issuedAt: Long?,
    val expiresAt: Long?,
    override val claims: Map<String, Any>
) : JwtClaims
