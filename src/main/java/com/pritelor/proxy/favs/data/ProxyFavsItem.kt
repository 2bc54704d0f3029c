package com.pritelor.proxy.favs.data

import com.google.gson.annotations.SerializedName

/**
 * One favorite as the proxy syncs it: the item's original serial, when it changed, its type keys,
 * whether it is active ("1") and the proxy's status for it.
 */
data class ProxyFavsItem(
    @SerializedName("object_id") val originalSerial: String,
    @SerializedName("timestamp") val timestamp: String,
    @SerializedName("type") val objectType: String,
    @SerializedName("subtype") val shortType: String?,
    @SerializedName("active") val active: String,
    @SerializedName("status") val status: Int?
)
