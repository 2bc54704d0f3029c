/*
 * Adds a one-time ranking popup to the rating handler's favorite flow. When a tap lands on an item
 * whose status is UNFAVORITED and the popup is enabled in config, a dialog with an image and a
 * message is shown. The flag "RANKING_POPUP_firsttime" in GlobalPrefs is then set to false, so the
 * popup is not shown again while that flag is stored. The popup does not block: the parent's click
 * handling runs straight after it, so the favorite still changes on the same tap.
 */
package favorite.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.res.DrawableResIds;
import app.res.StringRes;
import app.social.types.FavoriteState;
import app.util.AndroidUtils;

import com.selbero.azimov.model.GlobalPrefs;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.FavoriteView;

import app.interfaces.FavoriteController;

/**
 * Handles favoriting an item and shows a one-time ranking popup
 * when an unfavorited item is tapped.
 *
 */
public class RankingPopupFavoriteHandler extends RatingFavoriteHandler {

	public RankingPopupFavoriteHandler(FavoriteController controller, FragmentActivity activity, FavoriteView favoriteView) {
		super(controller, activity, favoriteView);
	}

	private void showRankingPopup() {
		if (AppConfig.isFavoriteDegreeShowPopup()) {

			GlobalPrefs gp = GlobalPrefs.getInstance();

			// check if it was already seen
			if (gp.getBoolean("RANKING_POPUP_firsttime", true)) {

				LinearLayout linearLayout = new LinearLayout(activity);

				linearLayout.setOrientation(LinearLayout.VERTICAL);

				// Padding of 10 dip on every side, converted to pixels.
				int pdd = AndroidUtils.dipToPixels(10);
				linearLayout.setPadding(pdd, pdd, pdd, pdd);
				linearLayout.setBackgroundColor(Color.WHITE);

				// add the image
				ImageView mImage = new ImageView(activity);

				Drawable drawable = Theme.DrawableBuilder.of(activity).setDefaultResource(DrawableResIds.rankingPopupImage).build();
				mImage.setImageDrawable(drawable);

				LinearLayout.LayoutParams lprms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lprms.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
				linearLayout.addView(mImage, lprms);

				// add the text
				TextView textView = new AzimovTextView(activity);
				textView.setText(activity.getString(StringRes.rankingPopupMessage));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				textView.setGravity(Gravity.CENTER);

				lprms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lprms.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
				lprms.setMargins(0, AndroidUtils.dipToPixels(10), 0, 0);
				linearLayout.addView(textView, lprms);

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setView(linearLayout);
				builder.create();

				// A null listener makes the button simply dismiss the popup.
				builder.setPositiveButton(StringRes.rankingPopupPositive, null);

				builder.show();

				// set that this was seen
				gp.putBoolean("RANKING_POPUP_firsttime", false);
			}
		}
	}

	@Override
	protected void onFavoriteClicked(View v) {
		
		// Read before the parent changes the favorite, so the popup appears on the tap that
		// favorites the item.
		FavoriteState favoriteState = controller.getStatus();
		if (favoriteState == FavoriteState.UNFAVORITED) {
			showRankingPopup();
		}
		
		super.onFavoriteClicked(v);
	}
}
