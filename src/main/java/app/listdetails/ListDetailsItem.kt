package app.listdetails

import actions.ActionType
import android.database.Cursor
import app.detail.SwitchCardSection
import app.interests.InterestsComponent
import app.interestsdata.Interest
import app.interestsdata.LogoutStatus
import app.items.FragmentRefProvider
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import com.pritelor.core.model.Product
import com.salesforce.dreamforce.R
import com.selbero.azimov.model.DataObject

/**
 * The interest section of a session's details (style = the action type's name): a switch that
 * shows whether the session is on the user's agenda by interest and marks or unmarks it; it is
 * greyed when the interest is locked or not open.
 */
class ListDetailsItem(
    private val type: ActionType,
    cursor: Cursor,
    detailsView: FragmentRefProvider,
    dataObject: DataObject,
) : SwitchCardSection<Interest>(
    Interest(MeetingId(EventType("session"), dataObject.serial.toString()), LogoutStatus.CannotBeInterested),
    R.id.interestSwitch, R.string.interests_details_title, cursor, detailsView, dataObject
) {

    private val component: InterestsComponent
        get() = Product.getInstance().getComponent(InterestsComponent::class.java)

    override suspend fun load(state: Interest): Interest = component.useCase.get(state.id)

    override suspend fun toggle(state: Interest): Interest = component.reporter.toggle(state.id)

    override fun isChecked(state: Interest): Boolean =
        state.status == LogoutStatus.Interested || state.status == LogoutStatus.Locked

    override fun isEnabled(state: Interest): Boolean =
        state.status == LogoutStatus.Interested || state.status == LogoutStatus.NotInterested
}
