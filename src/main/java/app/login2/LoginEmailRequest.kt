/*
 * Request body for the login email call, serialized by Gson under the event_code and email keys.
 * Equality and hashing cover both fields, and the class is not a data class, so these are written
 * out by hand.
 */
package app.login2

import com.google.gson.annotations.SerializedName

class LoginEmailRequest(
    @SerializedName("event_code") private val event: String,
    @SerializedName("email") private val email: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginEmailRequest) return false

        if (event != other.event) return false
        if (email != other.email) return false

        return true
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + email.hashCode()
        return result
    }

    override fun toString(): String {
        // The email address is included in the string form.
        return "EBSendLoginEmailRequest(event=$event, email=$email)"
    }
}
