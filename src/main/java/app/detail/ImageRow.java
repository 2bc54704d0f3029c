/*
 * Shows the map tile image built from the linked venue's serial. The image is loaded each time the
 * view is attached to a window, and a click posts a "/zoom_image" navigation carrying the same
 * URL. When the item cannot be turned into a venue there is no URL and the section reports
 * NOT_ATTACHED.
 */
package app.detail;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.events2.Nav;
import app.items.DetailsItem;
import app.items.FragmentRefProvider;
import app.util.ImageUtil;
import app.util.ModelUtil;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.MapRegion;

/**
 * <p>Shows the image of the linked item; clicking it opens the zoomed image.</p>
 *
 */
public class ImageRow extends BaseCardSection {

    /**
     * Stays null while the item cannot be turned into a venue.
     */
    private String imageUrl;

    public ImageRow(Cursor cursor, FragmentRefProvider ref, DataObject data) {
        super(cursor, ref, data);
        refreshUrl();
    }

    /**
     * If toVenue returns null, the previous URL is kept and not cleared.
     */
    public void refreshUrl() {
        final DataObject v = ModelUtil.toVenue(item);
        if (v != null) {
            imageUrl = MapRegion.getTilesUrlForVenue(v.getSerial());
        }
    }

    @Override
    protected View createView(ViewGroup parent) {
        ImageView imageView = new ImageView(getContext());
        // Loading waits until the view is attached and repeats on every reattach.
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Reads imageUrl at attach time, so calling refreshUrl before attaching changes
                // the image that is shown.
                ImageUtil.ImageRequest.createFromString(imageView, imageUrl).load();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                //nothing
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = new Nav("/zoom_image");
                // The zoom screen receives the same URL the row displays.
                nav.setImageUrl(imageUrl);
                ReplaceInfoUtil.postInfo(nav);
            }
        });
        return imageView;
    }

    @Override
    public DetailsItem.Status getStatus() {
        // TextUtils.isEmpty treats null and "" alike, so both hide the section as NOT_ATTACHED.
        if (TextUtils.isEmpty(imageUrl)) {
            return DetailsItem.Status.NOT_ATTACHED;
        }
        return DetailsItem.Status.VISIBLE;
    }
}
