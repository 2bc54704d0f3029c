/*
 * Binds attendee rows from a cursor: each bind reads the version id, names, picture URL and title,
 * tags the row with the version id, then updates the favorite control, the name and title text,
 * the overlay image and the thumbnail. The overlay image is looked up on a disk thread pool and
 * posted back to the overlay's queue. It is added only if the row's tag still equals the version
 * id it was started for. Display flags are read once in the constructor. The shared imageHelper is
 * reset on every bind and told about each new view and each getView call.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

import app.config.AppConfig;
import app.core.ThreadPools;
import app.data2.EventFavorites;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;
import app.util.ViewUtil;

/**
 * An attendee cursor adapter
 */
public class AttendeeCursorAdapter extends BaseRowAdapter {

    /**
     * Passed to bindSingleDetail on every bind; null until setFilterTag is called.
     */
    private String filterTag;

    /**
     * Runs on the disk pool thread started by updateOverlay, so the data extension is read off the
     * UI thread. The view change is then posted to the overlay, because Android views may only be
     * changed on the UI thread.
     */
    private static void postTopRightImage(final Attendee attendee, final LinearLayout overlay, final View view, final long versionId, final Context context){
        final String topRightImageResource = attendee.getDataExtension("top_right_image_resource");
        overlay.post(() -> addTopRightImage(view, versionId, topRightImageResource, context, overlay));
    }

    /**
     * The view tag is compared with the boxed versionId, so it must hold a Long for a match. Each
     * successful call adds one more ImageView, and updateOverlay's removeAllViews is what keeps
     * images from piling up across binds.
     */
    private static void addTopRightImage(View view, long versionId, String topRightImageResource, Context context, LinearLayout overlay){
        // the row may have been recycled for another attendee in the meantime
        if (view.getTag().equals(versionId) && AndroidUtils.hasText(topRightImageResource)) {
            final Drawable drawable = ResourceUtils.getDrawableByName(context, topRightImageResource);
            final ImageView imageView = new ImageView(overlay.getContext());
            imageView.setImageDrawable(drawable);
            overlay.addView(imageView);
        }
    }

    /**
     * Casts the clicked view's tag to Long and opens that attendee; a tag of another type throws
     * ClassCastException.
     */
    private static void onFavoriteClick(View view) {
        final Long versionId = (Long) view.getTag();
        Attendee.openAttendee(versionId);
    }

    // image helper
    private RowImageLoader imageHelper = new RowImageLoader();

    /**
     * Whether the thumbnail is shown; read from AppConfig once, so config changes need a new
     * adapter.
     */
    private final boolean showThumbnails;
    private final boolean attendeeEnabled;
    private final boolean roundedThumbnails;
    private final Drawable placeholderDrawable;
    /**
     * Read once at construction; the row whose attendee version equals this id hides its favorite
     * control.
     */
    private final long currentUserId;

    public AttendeeCursorAdapter(Activity context, View.OnClickListener onClickListener) {
        super(context, null, onClickListener);

        // Throws ClassCastException unless the Activity is a FragmentActivity; the field is later
        // passed to the favorite view.
        this.activity = (FragmentActivity) context;
        this.currentUserId = AttendeeService.getInstance().getAttendeeId();

        this.showThumbnails = AppConfig.isShowAttendeeRowThumbnail();
        this.attendeeEnabled = AppConfig.isFavoriteSeparatorEnabledFor("attendee");
        this.roundedThumbnails = Theme.getBoolean("attendee_row_thumbnail_rounded_enabled", false);
        Context appContext = Controller.getContext();
        // One placeholder, built from the application context, is shared by every thumbnail load.
        this.placeholderDrawable = ViewUtil.getPlaceholder(appContext, ViewUtil.PlaceholderType.ATTENDEE);
    }


    public AttendeeCursorAdapter(Activity context) {
        // The default listener opens the attendee whose version id is stored in the row tag.
        this(context, v -> onFavoriteClick(v));

        EventFavorites.getColumns();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // super
        super.bindView(view, context, cursor);
        super.bindSingleDetail(context,view, cursor, filterTag);

        // reset image helper
        imageHelper.reset();

        // read
        final ViewHolder holder = (ViewHolder) view.getTag(ResourceIds.viewHolderTag);
        // Columns are read by the index constants on Attendee, so the cursor's projection must
        // match them.
        final long versionId = cursor.getLong(Attendee.COLUMN_VERSION_ID);
        final String firstName = cursor.getString(Attendee.COLUMN_FIRST_NAME);
        final String lastName = cursor.getString(Attendee.COLUMN_LAST_NAME);
        final String pictureUrl = cursor.getString(Attendee.COLUMN_PICTURE_URL);
        final String title = cursor.getString(Attendee.COLUMN_TITLE);
        final Attendee attendee = new Attendee(versionId);

        // Set before updateOverlay schedules its work, because the posted image step compares
        // against this tag.
        bindRowTag(view, versionId);
        updateFavoriteView(view, attendee);

        // name
        TextView nameView = holder.findView(ResourceIds.rowName);
        setRowText(nameView, firstName + " " + lastName);
        TextView titleView = holder.findView(ResourceIds.rowTitle);
        // A null or empty title hides the title view instead of leaving stale text from a recycled
        // row.
        if (!TextUtils.isEmpty(title)) {
            setVisible(titleView, true);
            setRowText(titleView, title);
        } else {
            setVisible(titleView, false);
        }

        updateOverlay(view, context, holder, versionId, attendee);

        // thumbnail
        updateThumbnail(versionId, holder, pictureUrl);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        // Receives convertView, which is null when the base adapter had to inflate a fresh row.
        imageHelper.onRowView(convertView);
        return view;
    }

    protected void updateFavoriteView(View view, Attendee attendee) {
        final ViewHolder holder = (ViewHolder) view.getTag(ResourceIds.viewHolderTag);
        final FavoriteView key = holder.findView(ResourceIds.rowFavorite);
        if (key != null) {
            // INVISIBLE keeps the control's space, so the own row stays aligned with the others.
            if (attendee.getVersion() == currentUserId) {
                key.setVisibility(View.INVISIBLE);
            } else {
                key.bindWithSeparatorRefresh(attendee, "", activity, attendeeEnabled);
                key.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        // prepare
        imageHelper.onNewView();
        // return
        return view;
    }

    @Override
    protected int getHeaderColumn(Cursor cursor) {
        // Returns the last-name column index as the header column.
        return Attendee.COLUMN_LAST_NAME;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutIds.attendeeRow;
    }

    protected void updateThumbnail(long versionId, ViewHolder holder, String pictureUrl) {
        // image
        final RoundedImageView imageView = holder.findView(ResourceIds.rowImage);
        if (imageView != null) {
            if (showThumbnails) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOval(roundedThumbnails);
                // Loading goes through imageHelper with the version id, after visibility and the
                // oval shape are set.
                imageHelper.load(versionId, imageView, pictureUrl, placeholderDrawable);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    protected void updateOverlay(final View view, final Context context, final ViewHolder holder, final long versionId, final Attendee attendee) {
        final LinearLayout overlay = holder.findView(ResourceIds.rowOverlay);
        if(overlay != null) {
            // Cleared synchronously before the async lookup so a recycled row never shows the
            // previous attendee's image while the new one loads.
            overlay.removeAllViews();
            ThreadPools.getDiskPool().executeRunnable(() -> postTopRightImage(attendee, overlay, view, versionId, context));
        }
    }

    public void setFilterTag(String filterTag) {
        this.filterTag = filterTag;
    }
}
