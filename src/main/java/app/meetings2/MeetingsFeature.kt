/*
 * Declares the meetings module under the name "meetings". One bundle pairs MeetingsComponent with
 * its implementation and initializer. The other fills the ListSyncHandler slot with a handler that
 * does nothing.
 */
package app.meetings2

import android.content.Context
import app.components.ComponentBundle
import app.components.Module
import com.pritelor.core.model.Product
import com.selbero.azimov.services.ListSyncHandler
import meeting.MeetingService

class MeetingsFeature(
    context: Context,
    product: Product,
    meetingsServiceProvider: () -> MeetingService
) : Module {

    override val name = "meetings"
    override val version = context.getString(R.string.meetings_version)
    /**
     * The bundles are built lazily, so the component and initializer are created once, on first
     * access.
     */
    override val components by lazy {
        arrayOf(
            ComponentBundle(
                MeetingsComponent::class,
                MeetingsComponentImpl(meetingsServiceProvider),
                MeetingsFeatureInitializer(product),
            ),
            ComponentBundle(ListSyncHandler::class, MeetingsNoOpService())
        )
    }
}
