package com.pritelor.proxy

import app.res.StringRes
import app.util.AndroidUtils
import bus.EventBus
import dialogs.ConfirmDialogFragment
import events.ShowDialogEvent
import proxy.config.ProxyConfig

/**
 * Tells the user that a proxy call could not be made because the event has no cluster group.
 */
open class ProxyHelper(private val config: ProxyConfig = ProxyConfig()) {

    /**
     * Posts the missing-cluster-group dialog for the showing activity.
     */
    open fun onMissingClusterGroup() {
        val args = ConfirmDialogFragment.Builder()
            .setTitle(config.missingClusterGroupErrorTitle)
            .setMessage(config.missingClusterGroupErrorMessage)
            .setPositiveRes(StringRes.ok)
            .build()
        AndroidUtils.runOnMainThread {
            val dialog = ConfirmDialogFragment()
            dialog.arguments = args
            EventBus.post(ShowDialogEvent(dialog, "proxy_error"))
        }
    }
}
