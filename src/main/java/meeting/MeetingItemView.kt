/*
 * Adjusts the list row that MeetingListItem builds for a meeting. It hides the first proxy image
 * slot. It shows the second slot with the meeting's top-right image, or with the configured
 * default icon name when the meeting has none.
 */
package meeting

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.pritelor.proxy.ProxyResourceIds
import com.selbero.azimov.model.Meeting
import com.selbero.azimov.model.Theme
import proxy.config.ProxyConfig
import app.events2.MeetingListItem

open class MeetingItemView(
	private val meeting: Meeting,
	activity: FragmentActivity
) : MeetingListItem(meeting, activity) {
	private val config = ProxyConfig()

	override fun getView(convertView: View?): View {
		val dView: View = super.getView(convertView)

		// The call is skipped when the layout has no view with this id.
		dView.findViewById<ImageView>(ProxyResourceIds.firstId)?.visibility = View.GONE

		val secondImage = dView.findViewById<ImageView>(ProxyResourceIds.secondId)

		// If this name is empty, the second image is left untouched and keeps whatever visibility
		// the base row gave it.
		val secondImageIcon = meeting.topRightImage ?: config.meetingsDefaultTopRightIconName

		if (secondImage != null) {
			if (secondImageIcon.isNotEmpty()) {
				secondImage.visibility = View.VISIBLE
				secondImage.setImageDrawable(Theme.getDrawable(secondImageIcon, true))
			}
		}

		return dView
	}
}
