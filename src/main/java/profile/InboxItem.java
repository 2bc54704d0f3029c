/*
 * Profile icon tile for the inbox. It is shown only when the instant messaging feature is on for
 * the context and instant messaging is enabled. Its subtitle counts unread direct messages, and a
 * tap leads to the /inbox path.
 */
package profile;

import android.content.Context;

import app.data2.DirectMessages;
import app.events2.Nav;
import app.res.DrawableResIds;

import com.selbero.azimov.services.AttendeeMessagingApi;

public class InboxItem extends ProfileIconItem {

	public InboxItem(String title) {
		super(title);
	}

	@Override
	public boolean isVisible(Context context) {
		return AttendeeMessagingApi.isInstantMessagingFeatureOn(context) && AttendeeMessagingApi.isInstantEnabled();
	}

	@Override
	public String getSubtitle(Context context) {
		// Appending an empty string turns the count into decimal text, for example 3 becomes "3"
		// and zero still yields "0".
		return DirectMessages.countUnread() + "";
	}

	@Override
	public int getIconResId() {
		return DrawableResIds.profileInbox;
	}

	@Override
	public Nav getTarget() {
		return Nav.forPath("/inbox");
	}

	@Override
	protected String getBackgroundName() {
		return "my_profile_inbox_bg";
	}

	@Override
	protected String getIconResourceName() {
		return "my_profile_inbox_circle";
	}
}
