package com.selbero.azimov.services

import app.util.LogUtil

/**
 * The login callback of responses that JsonResponseHandler parses: the user data is saved by the
 * parser, so the outcome is only logged.
 */
class JsonCallback : SyncLoginRequest.SyncLoginCallback {

    override fun onResult(success: Boolean, errorCode: Int) {
        LogUtil.logDebug("JsonCallback", "user data saved: $success ($errorCode)")
    }

    override fun onFailure() {
        LogUtil.logDebug("JsonCallback", "no user data in the response")
    }
}
