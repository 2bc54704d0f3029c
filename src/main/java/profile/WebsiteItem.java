package profile;

import android.content.Context;
import android.net.Uri;

import app.events2.Nav;
import app.res.StringRes;

import com.selbero.azimov.Controller;

public class WebsiteItem extends ProfileItem {

	public WebsiteItem(String title, String url) {
		super(title);
		this.url = url;
	}

	private final String url;

	@Override
	public Nav getTarget() {
		Uri uri = Uri.parse(url);
		Nav target;
		// The app's own URL scheme comes from a string resource.
		String scheme = Controller.getContext().getString(StringRes.urlScheme);
		// Relative links and links with the app's own scheme are opened directly, anything else in the web view
		if (uri.isRelative() || scheme.equals(uri.getScheme())) {
			target = new Nav(uri);
		} else {
			// External URLs go to the "/web" route and carry the full original string as the
			// target URL.
			target = new Nav("/web");
			target.setTargetUrl(url);
		}
		return target;
	}

	@Override
	public boolean isVisible(Context context) {
		return true;
	}

	@Override
	protected String getBackgroundName() {
		return "my_profile_website_bg";
	}
}
