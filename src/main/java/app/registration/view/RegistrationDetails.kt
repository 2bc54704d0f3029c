package app.registration.view

import app.registration.module.RegistrationFeature
import app.registration.repository.RegistrationRepository
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import com.pritelor.core.model.Product
import com.selbero.azimov.model.DataObject

/**
 * The registration section of a session's details: its display style name (details_display.style),
 * the session's registration id and the repository that registers it.
 */
object RegistrationDetails {
    const val name = "registration"

    fun idOf(dataObject: DataObject): MeetingId = MeetingId(EventType("session"), dataObject.serial.toString())

    fun repository(): RegistrationRepository =
        Product.getInstance().getComponent(RegistrationFeature::class.java).createRepository()
}
