/*
 * Renders one session row of a schedule list and keeps it current as its data changes. bind fills
 * every part of the row, while partialBind reads a map of changed field names and reruns only the
 * matching bind helpers. Time text and actions are applied by coroutines launched on the
 * background scope and switched to the main thread, each held in a job field so the next call
 * cancels the earlier job. The constructor wires the action row and its visibility rule once, and
 * bind stores the session serial in the view tag for the click handler to read.
 */
package schedule.sessionlist

import actions.ActionType
import actions.ActionModel
import actionview.ActionLayoutManager
import actionview.ActionViewRecycler
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.accessibility.AccessibilityStrings
import app.events2.Nav
import app.schedule.R
import app.schedule.actions.ActionLayoutConfig
import app.schedule.style.DayViewStyle
import viewutils.hide
import viewutils.show
import com.pritelor.actions.integration.view.ActionViewRow
import com.selbero.azimov.model.Theme
import extradata.ExtraDataBinding
import extradata.PlaceholderExtraData
import extradata.ThemeExtraData
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.ReplaceInfoUtil.postInfo
import listitems.SessionViewModel

/**
 * Binds a SessionViewModel into the session row. Unless overridden, extraDataBinding is built from
 * theme and semantics as a placeholder binding plus a theme binding.
 */
open class SessionViewHolder(
    itemView: View,
    protected open val dateFormatter: DateFormatter,
    protected open val actionViewRecycler: ActionViewRecycler,
    protected open val actionClickListener: ((ActionModel) -> Unit)?,
    protected open val backgroundScope: CoroutineScope,
    private val semantics: AccessibilityStrings,
    protected open val theme: DayViewStyle,
    protected open val actionLayoutConfig: ActionLayoutConfig,
    protected open val extraDataBinding: List<ExtraDataBinding> = listOf(PlaceholderExtraData(), ThemeExtraData(theme, semantics))
) : BaseItemViewHolder<SessionViewModel>(itemView) {

    /**
     * Holds the last time job so setTime can cancel it before launching another; actionsJob does
     * the same for setActions.
     */
    protected open var timeJob: Job? = null
    protected open var actionsJob: Job? = null

    protected open val tvTitle: TextView = itemView.findViewById(R.id.tv_session_title)!!
    protected open val tvSubtitle: TextView = itemView.findViewById(R.id.tv_session_subtitle)!!
    protected open val tvTime: TextView = itemView.findViewById(R.id.tv_session_time)!!
    protected open val tvVenue: TextView = itemView.findViewById(R.id.tv_session_venue)!!
    protected open val ivLocation: ImageView = itemView.findViewById(R.id.iv_location)!!
    protected open val ivThumbnail: ImageView = itemView.findViewById(R.id.iv_session_thumbnail)!!
    protected open val vDivider: View = itemView.findViewById(R.id.divider_action_container)!!
    protected val avrAction: ActionViewRow = itemView.findViewById(R.id.avr_action_container)!!

    init {
        // The handler reads the serial from the view tag when clicked, so it uses whatever the
        // latest full bind stored.
        itemView.setOnClickListener { openSessionEvent(it) }
        avrAction.setRecycler(actionViewRecycler)
        avrAction.setActionOnClick(actionClickListener)
        val layoutManager = ActionLayoutManager(
            primaryActions = actionLayoutConfig.primaryActions,
            secondaryActions = actionLayoutConfig.secondaryActions
        )
        // With no actions the divider keeps its space while the action row is removed.
        layoutManager.setVisibilityListener { isEmpty ->
            if (isEmpty) {
                vDivider.visibility = View.INVISIBLE
                avrAction.visibility = View.GONE
            } else {
                vDivider.visibility = View.VISIBLE
                avrAction.visibility = View.VISIBLE
            }
        }
        avrAction.setLayoutManager(layoutManager)
    }

    override fun bind(item: SessionViewModel) {
        // Views go to every extra-data binding here, before bindExtraData further down hands them
        // data.
        extraDataBinding.forEach { binding ->
            binding.bindView(itemView)
        }
        setTime(item)
        bindTitle(item)
        bindSubtitle(item)
        bindVenue(item)
        setActions(item.actions)
        bindExtraData(item.extraData)
        bindThumbnail(item)
        // The serial goes into the tag last; openSessionEvent casts it to String and sends a null
        // serial if it is anything else.
        itemView.tag = item.serialInfo.serial
    }

    override fun partialBind(item: SessionViewModel, payloads: List<Any>) {
        // An empty payload list, or a first payload that is not a map, leaves the row untouched;
        // any later payloads are ignored.
        if (payloads.isEmpty()) return
        // The first payload maps the names of the changed fields.
        val updates = payloads[0] as? Map<String, Any?> ?: return

        if (updates.containsKey("title")) {
            bindTitle(item)
        }

        if (updates.containsKey("subtitle")) {
            bindSubtitle(item)
        }

        // Any one of the four time keys reruns setTime; a map holding only isTba still rebuilds
        // the whole time text.
        if (updates.containsKey("timeStart") || updates.containsKey("timeStop") ||
            updates.containsKey("isTba") || updates.containsKey("timeDisplay")
        ) {
            setTime(item)
        }

        if (updates.containsKey("venue")) {
            bindVenue(item)
        }

        if (updates.containsKey("actions")) {
            setActions(item.actions)
        }

        if (updates.containsKey("extraData")) {
            bindExtraData(item.extraData)
        }

        if (updates.containsKey("pictureUrl")) {
            bindThumbnail(item)
        }
    }

    private fun openSessionEvent(view: View) {
        val nav = Nav("/event")
        nav.setSerial(view.tag as? String)
        postInfo(nav)
    }

    private fun applyStyle(textView: TextView, style: Int?) {
        // Only 0 to 3, the Typeface style constants NORMAL through BOLD_ITALIC, are applied; null
        // or any other value returns and keeps the current typeface.
        val styleValue = style?.takeIf { it in 0..3 } ?: return
        textView.setTypeface(null, styleValue)
    }

    protected open fun setActions(actionMap: Map<ActionType, ActionModel>) {
        // Cancelling first keeps an earlier pending job from applying an older action map after
        // this one.
        actionsJob?.cancel()
        actionsJob = backgroundScope.launch {
            withContext(Dispatchers.Main) {
                avrAction.setActions(actionMap)
            }
        }
    }

    protected open fun bindExtraData(extraData: Map<String, Any?>?) {
        extraDataBinding.forEach { it.bindData(extraData) }
    }

    private fun setTime(item: SessionViewModel) {
        // Clearing first keeps a recycled row from showing the previous session's time while the
        // new text is built.
        tvTime.text = null
        tvTime.contentDescription = null

        timeJob?.cancel()
        // The time text is built on the background scope and applied on the main thread.
        timeJob = backgroundScope.launch {
            // A non-null timeDisplay serves as both text and content description, so "TBA" yields
            // ("TBA", "TBA"); otherwise formatRange builds the pair from timeStart and timeStop.
            val (simpleTime, timeContentDesc) = item.timeDisplay
                ?.let { it to it }
                ?: run {
                    val formatted = dateFormatter.formatRange(item.timeStart, item.timeStop)
                    formatted.first to formatted.second
                }
            withContext(Dispatchers.Main) {
                applyStyle(tvTime, theme.weekHeaderColor)
                tvTime.text = simpleTime
                tvTime.contentDescription = timeContentDesc
            }
        }
    }

    protected open fun bindSubtitle(item: SessionViewModel) {
        // isNullOrEmpty lets a subtitle of only spaces show, unlike bindTitle, which hides blank
        // titles.
        if (item.subtitle.isNullOrEmpty()) {
            hide(tvSubtitle)
        } else {
            applyStyle(tvSubtitle, theme.weekHeaderColor)
            tvSubtitle.text = item.subtitle
            show(tvSubtitle)
        }
    }

    protected open fun bindTitle(item: SessionViewModel) {
        if (item.title.isNullOrBlank()) {
            hide(tvTitle)
        } else {
            applyStyle(tvTitle, theme.daySelectorIndicatorColor)
            tvTitle.text = item.title
            show(tvTitle)
        }
    }

    protected open fun bindVenue(item: SessionViewModel) {
        // The location icon is hidden and shown together with the venue text.
        if (item.venue.isNullOrEmpty()) {
            hide(tvVenue)
            hide(ivLocation)
        } else {
            tvVenue.text = item.venue
            show(tvVenue)
            show(ivLocation)
        }
    }

    protected open fun bindThumbnail(item: SessionViewModel) {
        // Hiding first means a null pictureUrl leaves the thumbnail hidden instead of showing an
        // earlier image.
        hide(ivThumbnail)
        val pictureUrl = item.pictureUrl ?: return
        show(ivThumbnail)
        val background = ivThumbnail.background
        // Only a GradientDrawable background takes the theme color; any other background is left
        // as it is.
        if (background is GradientDrawable) {
            background.setColor(theme.sessionThumbnailBackgroundColor)
        }
        // Clipping to the outline makes the loaded image follow the background's shape.
        ivThumbnail.clipToOutline = true
        // Glide shows the themed placeholder drawable until the image at pictureUrl loads.
        Glide.with(itemView)
            .load(pictureUrl)
            .placeholder(Theme.getDrawable("ic_session_thumbnail_placeholder", true))
            .into(ivThumbnail)
    }
}
