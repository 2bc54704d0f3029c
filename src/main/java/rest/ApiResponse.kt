package rest

import com.google.gson.annotations.SerializedName

/**
 * The body of the login email call: whether it succeeded, and the status code the server gives
 * (429 when too many requests were made).
 */
data class ApiResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("code") val code: Int
)
