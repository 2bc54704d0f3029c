package extras

/**
 * An item that carries extra data by key, and makes copies of itself with other extra data.
 */
interface ExtraDataHolder {
    val extraData: Map<String, Any>?

    fun withExtraData(map: Map<String, Any>?): ExtraDataHolder
}
