package app.detail

import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import app.items.DetailsItem.Status
import app.items.FragmentRefProvider
import app.util.LogUtil
import com.selbero.azimov.model.DataObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A section of a session's details that is one switch over a state of the session (its interest,
 * its reminder): the state loads on IO and shows, and a tap toggles it through the feature; a
 * failed load or toggle keeps the state shown. Sessions only.
 */
abstract class SwitchCardSection<T : Any>(
    private var state: T,
    private val switchId: Int,
    private val defaultTitle: Int,
    cursor: Cursor,
    detailsView: FragmentRefProvider,
    dataObject: DataObject,
) : BaseCardSection(cursor, detailsView, dataObject) {

    private var scope = MainScope()
    private var switch: SwitchCompat? = null

    /** The stored state of the session. */
    protected abstract suspend fun load(state: T): T

    /** Turns the state over and gives the new one. */
    protected abstract suspend fun toggle(state: T): T

    protected abstract fun isChecked(state: T): Boolean

    protected abstract fun isEnabled(state: T): Boolean

    override fun createView(parent: ViewGroup): View =
        SwitchCompat(parent.context).also { view ->
            view.id = switchId
            view.text = title ?: parent.context.getString(defaultTitle)
            view.setOnClickListener { update("toggle") { toggle(it) } }
            switch = view
            show()
            update("load") { load(it) }
        }

    private fun update(action: String, change: suspend (T) -> T) {
        scope.launch {
            state = runCatching { withContext(Dispatchers.IO) { change(state) } }
                .onFailure { LogUtil.logWarning(javaClass.simpleName, "$action: $it") }
                .getOrDefault(state)
            show()
            if (action == "load") notifyReady()
        }
    }

    private fun show() {
        switch?.apply {
            isChecked = isChecked(state)
            isEnabled = isEnabled(state)
        }
    }

    override fun getStatus(): Status = if (model.isType("event")) Status.VISIBLE else Status.HIDDEN

    override fun onDestroy() {
        scope.cancel()
        scope = MainScope()
        switch = null
        super.onDestroy()
    }
}
