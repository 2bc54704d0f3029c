package recommendations

/**
 * The user's choices for one request: whether only what is on now shows (null keeps the stored choice).
 */
data class RequestOptions(val showOnNow: Boolean?)
