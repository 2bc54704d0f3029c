package app.meeting.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.meetings2.R
import app.text.TextProvider
import meetingitem.MeetingItemViewModel
import app.actions.ActionProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import legacy.meeting.MeetingLinkResolver
import schedule.sessionlist.BaseItemViewHolder
import schedule.sessionlist.DateFormatter

/**
 * Base class of a view holder which renders a [meetingitem.MeetingItemViewModel] item in a view.
 *
 * @param itemView Item view.
 */
open class MeetingViewHolder(
    itemView: View,
    protected open val dateFormatter: DateFormatter,
    protected open val backgroundScope: CoroutineScope,
    protected open val semantics: TextProvider,
    protected open val theme: ActionProvider
) : BaseItemViewHolder<MeetingItemViewModel>(itemView) {

    /**
     * Current async job.
     */
    private var job: Job? = null

    /**
     * Title view.
     */
    protected open val titleView: TextView = itemView.findViewById(R.id.tv_meeting_title)!!

    /**
     * Time view.
     */
    protected open val timeView: TextView = itemView.findViewById(R.id.tv_meeting_time)!!

    /**
     * Label view.
     */
    protected open val labelView: TextView = itemView.findViewById(R.id.tv_meeting_label)!!

    /**
     * Venue view.
     */
    protected open val locationView: TextView = itemView.findViewById(R.id.tv_meeting_location)!!

    /**
     * Venue icon view.
     */
    protected open val locationIcon: ImageView = itemView.findViewById(R.id.iv_location)!!

    init {
        // The tag is the bound item's id, set in bind; clicks before the first bind or with a
        // non-String tag do nothing.
        itemView.setOnClickListener {
            (itemView.tag as? String)?.let {
                MeetingLinkResolver.openMeetingByOriginalSerial(it)
            }
        }
    }

    /** Binds the theme colors to this view holder's views. */
    fun bindTheme() {
        labelView.setTextColor(theme.labelColor(itemView.context))
    }

    override fun bind(item: MeetingItemViewModel) {
        setTime(item)
        setTitle(item)
        setVenue(item)

        setLabel()

        // Set after the views are filled, so a click opens the item currently shown.
        itemView.tag = item.id.id
    }

    @Suppress("UNCHECKED_CAST")
    override fun partialBind(item: MeetingItemViewModel, payloads: List<Any>) {
        if (payloads.isEmpty()) return

        // Only the first payload is read, and only if it is a map keyed by changed field names;
        // otherwise nothing is updated.
        val changes = payloads[0] as? Map<String, Any?> ?: return
        if (changes.containsKey("title")) {
            setTitle(item)
        }

        // A change to either end reformats the whole range.
        if (changes.containsKey("timeStart") || changes.containsKey("timeStop")) {
            setTime(item)
        }

        if (changes.containsKey("venue")) {
            setVenue(item)
        }
    }

    /**
     * Sets the label on the label view.
     */
    protected open fun setLabel() {
        labelView.text = semantics.getTopRightText()
    }

    /**
     * Sets the meeting date and time strings on the time view.
     *
     * @param item Item model to retrieve the start / stop date from.
     */
    protected open fun setTime(item: MeetingItemViewModel) {
        // Cleared first so the old item's time is not shown while the new range is formatted in
        // the background.
        timeView.text = null
        timeView.contentDescription = null

        // Cancel the earlier job so a recycled holder never shows a previous item's time when that
        // job finishes late.
        job?.cancel()
        job = backgroundScope.launch {
            val formatted = dateFormatter.formatRange(item.start, item.stop)
            // Views are only touched on the main thread.
            withContext(Dispatchers.Main) {
                timeView.text = formatted.first
                timeView.contentDescription = formatted.second
            }
        }
    }

    /**
     * Sets the title on the title view.
     *
     * @param item Item model to retrieve the title from.
     */
    protected open fun setTitle(item: MeetingItemViewModel) {
        titleView.text = item.title
    }

    /**
     * Sets the venue name on the location view.
     *
     * @param item Item model to retrieve the venue from.
     */
    protected open fun setVenue(item: MeetingItemViewModel) {
        // Null or empty hides both text and icon; the else branch makes them visible again because
        // holders are reused.
        if (item.venue.isNullOrEmpty()) {
            locationView.visibility = View.GONE
            locationIcon.visibility = View.GONE
        } else {
            locationView.text = item.venue
            locationView.isSingleLine = false
            locationView.maxLines = 2
            locationView.visibility = View.VISIBLE
            locationIcon.visibility = View.VISIBLE
        }
    }
}
