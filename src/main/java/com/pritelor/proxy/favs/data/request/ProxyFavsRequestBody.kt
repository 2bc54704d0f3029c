package com.pritelor.proxy.favs.data.request

import com.google.gson.annotations.SerializedName
import com.pritelor.proxy.favs.data.ProxyFavsItem

/**
 * Body of the favorites sync call: the user's identity and the favorites to sync.
 */
data class ProxyFavsRequestBody(
    @SerializedName("sso_id") val userId: String,
    @SerializedName("sso_token") val userToken: String,
    @SerializedName("data") val items: List<ProxyFavsItem>
)
