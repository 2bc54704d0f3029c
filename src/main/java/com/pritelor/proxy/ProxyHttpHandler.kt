package com.pritelor.proxy

import app.res.StringRes
import app.util.AndroidUtils
import bus.EventBus
import dialogs.ConfirmDialogFragment
import events.ShowDialogEvent
import okhttp3.HttpUrl
import proxy.config.ProxyConfig

/**
 * Shows the message of a failed proxy call: the one that the registration error mapping gives for
 * its error code (or for "*"), else the message that the server sent.
 */
open class ProxyHttpHandler(private val config: ProxyConfig = ProxyConfig()) {

    open fun handleHttpError(requestUrl: HttpUrl, errorCode: String, method: String, fallbackMessage: String) {
        val mapping = config.registrationErrorMapping
        val message = mapping?.optString(errorCode)?.takeUnless { it.isBlank() }
            ?: mapping?.optString("*")?.takeUnless { it.isBlank() }
            ?: fallbackMessage.takeUnless { it.isBlank() }
            ?: config.genericErrorMessage
        val args = ConfirmDialogFragment.Builder()
            .setMessage(message)
            .setPositiveRes(StringRes.ok)
            .build()
        AndroidUtils.runOnMainThread {
            val dialog = ConfirmDialogFragment()
            dialog.arguments = args
            EventBus.post(ShowDialogEvent(dialog, "proxy_http_error"))
        }
    }
}
