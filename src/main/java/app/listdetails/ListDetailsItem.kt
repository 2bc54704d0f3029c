package app.listdetails

import actions.ActionType
import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.detail.BaseCardSection
import app.interests.InterestsComponent
import app.interestsdata.Interest
import app.interestsdata.LogoutStatus
import app.items.DetailsItem.Status
import app.items.FragmentRefProvider
import app.util.LogUtil
import com.pritelor.core.model.EventType
import com.pritelor.core.model.MeetingId
import com.pritelor.core.model.Product
import com.salesforce.dreamforce.R
import com.selbero.azimov.model.DataObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
) : BaseCardSection(cursor, detailsView, dataObject) {

    private var scope = MainScope()
    private var interest = Interest(MeetingId(EventType("session"), dataObject.serial.toString()), LogoutStatus.CannotBeInterested)
    private var switch: SwitchCompat? = null

    private val component: InterestsComponent
        get() = Product.getInstance().getComponent(InterestsComponent::class.java)

    override fun createView(parent: ViewGroup): View =
        SwitchCompat(parent.context).also { view ->
            view.id = R.id.interestSwitch
            view.text = title ?: parent.context.getString(R.string.interests_details_title)
            view.setOnClickListener { toggle() }
            switch = view
            show()
            load()
        }

    private fun load() {
        scope.launch {
            interest = runCatching { withContext(Dispatchers.IO) { component.useCase.get(interest.id) } }
                .onFailure { LogUtil.logWarning(TAG, "load ${type.name}: $it") }
                .getOrDefault(interest)
            show()
            notifyReady()
        }
    }

    private fun toggle() {
        scope.launch {
            interest = runCatching { withContext(Dispatchers.IO) { component.reporter.toggle(interest.id) } }
                .onFailure { LogUtil.logWarning(TAG, "toggle ${type.name}: $it") }
                .getOrDefault(interest)
            show()
        }
    }

    private fun show() {
        switch?.apply {
            isChecked = interest.status == LogoutStatus.Interested || interest.status == LogoutStatus.Locked
            isEnabled = interest.status == LogoutStatus.Interested || interest.status == LogoutStatus.NotInterested
        }
    }

    override fun getStatus(): Status = if (model.isType("event")) Status.VISIBLE else Status.HIDDEN

    override fun onDestroy() {
        scope.cancel()
        scope = MainScope()
        switch = null
        super.onDestroy()
    }

    private companion object {
        const val TAG = "ListDetailsItem"
    }
}
