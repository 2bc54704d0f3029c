/*
 * Sends LinkedIn share and attendee requests into the login flow from the component and leaves
 * every other share type to the base AccountLoginService. Each call creates a fresh flow.
 */
package linkedin.login

import android.app.Activity
import common.ResultCallback
import com.selbero.azimov.services.ShareType
import app.core.AccountLoginService
import app.ids.LinkedInComponent

class LinkedInShareHandler(private val linkedInComponent: LinkedInComponent) : AccountLoginService() {

    override fun onAuthFlow(
        activity: Activity,
        source: ShareType,
        onFinishListener: ResultCallback
    ) {
        // The source is matched by its string form, so only a ShareType that prints exactly
        // "linkedin" imports a photo.
        if (source.toString() == "linkedin") {
            val flow = linkedInComponent.createLoginFlow()
            flow.importPhoto(attendeeApi = this, activity, onFinishListener)
        } else {
            super.onAuthFlow(activity, source, onFinishListener)
        }
    }

    override fun fetchAttendees(activity: Activity, onFinishListener: ResultCallback) {
        val flow = linkedInComponent.createLoginFlow()
        flow.importProfile(attendeeApi = this, activity, onFinishListener)
    }

    override fun onAuthFlowCancelled(
        activity: Activity,
        source: ShareType?,
        onFinishListener: ResultCallback
    ) {
        // A cancelled LinkedIn auth falls back to importing the profile through fetchAttendees. A
        // null source prints "null" and goes to the base class.
        if (source.toString() == "linkedin") {
            fetchAttendees(activity, onFinishListener)
        } else {
            super.onAuthFlowCancelled(activity, source, onFinishListener)
        }
    }
}
