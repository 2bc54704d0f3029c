/*
 * Customizes the past-event row binding for event rows. The title step only hides the address
 * line. The picture step follows a config flag: it either loads the thumbnail over an event
 * placeholder or hides the whole image container.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.res.ResourceIds;
import app.util.ViewUtil;

import com.selbero.azimov.services.FeatureRestrictions;
import com.selbero.azimov.view.ViewHolder;

/**
 * Event row adapter that hides the venue title line.
 */
public class EventRowAdapter extends PastEventRowAdapter {

    public EventRowAdapter(FragmentActivity activity, View.OnClickListener onClickListener) {
        super(activity, onClickListener);
    }

    @Override
    protected void bindTitle(FeatureRestrictions.VisibilityState visibility, ViewHolder holder, Context context, String name, String subtitle, String pictureUrl) {
        // The override does not call super, so the name, subtitle, picture URL and visibility are
        // all unused and the title binding's only effect is hiding the address view.
        setVisible(holder.findView(ResourceIds.rowAddress), false);
    }

    @Override
    protected void bindPictureImage(Context context, ViewHolder holder, String picUrl) {
        if (AppConfig.isVenueDetailsShowEventRowThumbnail()) {
            ImageView rowImage = (ImageView) holder.findView(ResourceIds.rowImage);
            Drawable placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.EVENT);
            loadRowImage(rowImage, picUrl, placeholder);
        } else {
            // Hiding the container, not just the ImageView, collapses the whole thumbnail slot,
            // and picUrl is never loaded in this branch.
            setVisible(holder.findView(ResourceIds.rowImageContainer), false);
        }
    }
}
