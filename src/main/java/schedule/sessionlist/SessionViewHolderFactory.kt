/*
 * Builds session rows for the list: each createViewHolder call inflates the item_session layout
 * without attaching it to the parent and wraps it in a SessionViewHolder. The accessibility
 * strings and theme stay fixed for the factory, while the formatter, recycler, click listener and
 * scope come with each call.
 */
package schedule.sessionlist

import actions.ActionModel
import actionview.ActionViewRecycler
import android.view.LayoutInflater
import android.view.ViewGroup
import app.accessibility.AccessibilityStrings
import app.schedule.R
import app.schedule.actions.LayoutConfigSource
import app.schedule.style.DayViewStyle
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass
import listitems.ListItem
import listitems.SessionViewModel

/**
 * Creates SessionViewHolder rows for SessionViewModel entries.
 */
class SessionViewHolderFactory(
    private val semantics: AccessibilityStrings,
    private val theme: DayViewStyle,
    private val actionConfigProvider: LayoutConfigSource
) : ItemViewHolderFactory {
    /**
     * SessionViewModel is the only item class this factory declares it handles.
     */
    override val viewHolderTypes: List<KClass<SessionViewModel>> = listOf(
        SessionViewModel::class
    )

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewRecycler,
        actionsClickListener: ((ActionModel) -> Unit)?,
        backgroundScope: CoroutineScope
    ): BaseItemViewHolder<out ListItem> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_session, parent, false)
        // getLayoutConfig is called once per holder, so each row takes the config current at its
        // creation; the default extra-data bindings apply.
        return SessionViewHolder(
            view,
            dateFormatter,
            actionViewRecycler,
            actionsClickListener,
            backgroundScope,
            semantics,
            theme,
            actionConfigProvider.getLayoutConfig()
        )
    }
}
