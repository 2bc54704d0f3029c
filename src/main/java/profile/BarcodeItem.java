/*
 * Profile entry that opens a barcode viewer for a configured URL. getTarget parses the URL into a
 * Nav, and a tap builds a dialog fragment from that Nav through Product and posts it on the
 * EventBus under the tag barcode_viewer. An unauthenticated tap instead requests login through
 * ProfileItem.ensureLoggedIn, and after a successful login LoginCallback navigates to the target
 * rather than opening the dialog.
 */
package profile;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.core.SyncPrefs;
import app.events2.Nav;
import app.res.DrawableResIds;

import com.pritelor.core.model.Product;
import com.selbero.azimov.services.AttendeeService;

import bus.EventBus;

import events.ShowDialogEvent;

public class BarcodeItem extends ProfileItem  {

	public BarcodeItem(String title, String url) {
		super(title);
		this.url = url;
	}

	private String url;

	@Override
	public Nav getTarget() {
		return new Nav(Uri.parse(url));
	}

	@Override
	public boolean isVisible(Context context) {
		// Visible to anonymous users so that a tap can start login; once authenticated, it is
		// visible only while SyncPrefs holds a non-empty QR code.
		return !AttendeeService.getInstance().isAuthenticated() || !TextUtils.isEmpty(SyncPrefs.getQrCode());
	}

	private void openBarcodeViewer(FragmentActivity activity, View view) {

		// ensureLoggedIn runs first, so an unauthenticated tap requests login and never opens the
		// dialog; an empty QR code also skips it.
		if (!ensureLoggedIn(activity) && !TextUtils.isEmpty(SyncPrefs.getQrCode())) {
			DialogFragment dialog = Product.getInstance().createFragment(getTarget());
			EventBus.post(new ShowDialogEvent(dialog, "barcode_viewer"));
		}
	}

	@Override
	public int getIconResId() {
		return DrawableResIds.profileBarcode;
	}

	@Override
	public OnClickListener getClickListener(FragmentActivity activity) {

		return (clickView) -> {
			openBarcodeViewer(activity, clickView);
		};
	}

}
