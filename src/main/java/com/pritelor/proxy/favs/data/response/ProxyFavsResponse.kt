package com.pritelor.proxy.favs.data.response

import com.google.gson.annotations.SerializedName
import com.pritelor.proxy.favs.data.ProxyFavsItem

/**
 * Answer of the favorites sync call: the user's favorites as the proxy holds them.
 */
data class ProxyFavsResponse(
    @SerializedName("msg") val message: String?,
    @SerializedName("data") val items: List<ProxyFavsItem>,
    @SerializedName("error_code") val code: Int?
)
