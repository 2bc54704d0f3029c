package auth

import java.io.IOException
import java.net.URI

import lo.n_2

import so.h_2

import to.i_2

import validation.validateIssuer

class JwtDecoderBuilder {

    // Issuer & audience to validate the JWT against
    // Initialized to some defaults
    private var issuer: String? = null
    private var clientId: String? = null
    private var audience: String = "api://default"

    // Default connection and read timeouts
    private var connectTimeout: Int = 1000
    private var readTimeout: Int = 1000

    private fun requireNonEmpty(value: String?, message: String) {
        require(!value.isNullOrEmpty()) { message }
    }

    /**
     * @return The {@link auth.JwtDecoder}
     *
     * @throws java.lang.IllegalArgumentException if the audience is empty
     */
    @Throws(IOException::class)
    fun build(): JwtDecoder {
        // Basic validation
        issuer.validateIssuer()
        // The default audience is non-empty, but setAudience can replace it with an empty string,
        // which this rejects with IllegalArgumentException.
        requireNonEmpty(audience, "Audience cannot be empty")

        // Creating certificate provider instance
        val keyUrl = URI.create("$issuer/v1/keys").toURL()
        val certificateProvider = vo.d_2<Nothing?>().apply {
            l(h_2(n_2.k, ro.b_2(keyUrl, i_2(connectTimeout, readTimeout, 50 * 1024))))
            m(yo.b_2(issuer, audience, clientId))
        }

        return DefaultJwtDecoder(certificateProvider)
    }

    /**
     * @param audience The audience
     */
    fun setAudience(audience: String): JwtDecoderBuilder = apply {
        this.audience = audience
    }

    /**
     * @param clientId The client id
     */
    fun setClientId(clientId: String): JwtDecoderBuilder = apply {
        this.clientId = clientId
    }

    /**
     * @param issuerUrl The fully qualified issuer URL for JWT verification; a trailing slash
     *      is removed
     */
    fun setIssuerUrl(issuerUrl: String): JwtDecoderBuilder = apply {
        // Only one trailing slash is stripped, so "issuer/" becomes "issuer" and build() appends
        // "/v1/keys" without a double slash.
        issuer = Regex("/$").replace(issuerUrl, "")
    }
}
