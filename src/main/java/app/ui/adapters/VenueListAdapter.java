/*
 * Binds venue rows from a cursor whose column 0 is the venue serial, loading the rest of each row
 * from a Venue model. When the venue table has both access columns, FeatureRestrictions turns the
 * venue's values into a visibility state. Normal rows get the click listener, disabled rows get
 * one that shows an error dialog, and hidden rows collapse to zero height. Visible rows then bind
 * the thumbnail, name, address and subtitle. The default click listeners read a Long serial from
 * the clicked view's tag and schedule that venue's load.
 */
package app.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.util.ImageUtil;
import app.util.SqliteDb;
import app.util.ViewUtil;

import com.selbero.azimov.model.DatabaseHelper;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.FeatureRestrictions;
import com.selbero.azimov.view.FavoriteView;

/**
 * Adapter listing venues.
 */
public class VenueListAdapter extends BaseRowAdapter {

    /**
     * Null until setSourceTag is called, and read on every bind, so it must be set before rows are
     * bound for them to carry it.
     */
    private String sourceTag;

    public VenueListAdapter(FragmentActivity activity) {
        // The listener is a lambda over a static method, because instance methods cannot be
        // referenced before super returns.
        super(activity, null, view -> openVenueFromTag(view));
        this.activity = activity;
    }

    public VenueListAdapter(Fragment fragment, View.OnClickListener onClickListener) {
        super(fragment.getActivity(), null, onClickListener);
        this.activity = fragment.getActivity();
    }

    /**
     * Create a new venue adapter.
     *
     * @param fragment the containing fragment
     */
    public VenueListAdapter(Fragment fragment) {
        // The single-argument fragment constructor behaves the same as passing openVenueDetails as
        // the listener.
        this(fragment, view -> openVenueDetails(view));
    }

    /**
     * Show an error dialog, only for restricted features.
     *
     * @param context the context.
     */
    private static void showErrorDialog(Context context, View parent) {
        new AlertDialog.Builder(context)
                .setTitle(StringRes.venueErrorTitle)
                .setMessage(StringRes.venueErrorMessage)
                .setPositiveButton(StringRes.okLabel, null)
                .create().show();
    }

    /**
     * Open venue details.
     *
     * @param view the view.
     */
    private static void openVenueDetails(View view) {
        // Venue
        Long tag = (Long) view.getTag();
        // The clicked view's plain tag must hold a Long serial; this only builds the model and
        // schedules its load.
        Venue venue = new Venue(tag);
        venue.scheduleLoad();
    }

    /**
     * Open the venue whose serial is stored in the view tag.
     *
     * @param view the view.
     */
    private static void openVenueFromTag(View view) {
        Long tag = (Long) view.getTag();
        Venue venue = new Venue(tag);
        venue.scheduleLoad();
    }

    /**
     * @param view    the view
     * @param context The context.
     * @param cursor  the data.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // Runs right after the base bind so that the shared detail binding sees the current
        // sourceTag.
        super.bindSingleDetail(context, view, cursor, this.sourceTag);

        // Get fields
        ImageView imageLine = view.findViewById(ResourceIds.rowImage);
        TextView name = view.findViewById(ResourceIds.rowName);
        TextView address = view.findViewById(ResourceIds.rowAddress);
        TextView detail = view.findViewById(ResourceIds.rowDetail);
        FavoriteView favorite = view.findViewById(ResourceIds.rowFavorite);

        // Bind the venue serial to the row
        long venueSerial = cursor.getLong(0);
        // Tags the row with its serial so that click handlers can recover which venue was tapped.
        bindRowTag(view, venueSerial);

        // Default as normal
        FeatureRestrictions.VisibilityState visibility = FeatureRestrictions.VisibilityState.NORMAL;

        Venue venue = new Venue(venueSerial);
        venue.name();
        // Favorite state is bound for every row, including rows that end up hidden.
        favorite.bindWithSeparatorRefresh(venue, "", this.activity, AppConfig.isFavoriteSeparatorEnabledFor("venue"));

        // If denoted as restricted, check restrictions.
        if (SqliteDb.fieldExists(DatabaseHelper.getDatabase(), "venue", "access_restriction")
                && SqliteDb.fieldExists(DatabaseHelper.getDatabase(), "venue", "access_effect")) {

            // Reached only when the schema has both columns, so older databases without them keep
            // every row NORMAL.
            String accessRestriction = venue.getFieldValue("access_restriction");
            String accessEffect = venue.getFieldValue("access_effect");
            // Combines the venue's restriction and effect values into one visibility state, which
            // picks the case below.
            visibility = FeatureRestrictions.getInstance().getVisibility(this.context, accessRestriction, accessEffect);
        }

        // Get row content container
        View rowContent = view.findViewById(ResourceIds.rowContent);
        // The height is changed on this params object in place; no setLayoutParams call follows.
        ViewGroup.LayoutParams params = rowContent.getLayoutParams();

        // Configure visibility
        switch (visibility) {
            // Normal rows restore the full height, because a recycled view may still carry the
            // zero height of a hidden row.
            case NORMAL: {
                //attach clickListeners
                View row = view;
                View product = getRowContainer(row);
                product.setOnClickListener(this.clickListener);
                view.setVisibility(View.VISIBLE);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            break;
            // Going GONE alone may leave a gap in some list containers, so the height is also
            // forced to 0.
            case HIDDEN: {
                view.setVisibility(View.GONE);
                params.height = 0;
            }
            break;
            // Disabled rows stay visible but get a click handler that only shows the error dialog
            // and never opens the venue.
            case DISABLED: {
                //attach an error listener
                View row = view;
                View product = getRowContainer(row);
                product.setOnClickListener(v -> showErrorDialog(context, v));
                view.setVisibility(View.VISIBLE);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            break;
            // Any other state leaves the visibility, height and listener exactly as the recycled
            // view had them.
            default:
                break;
        }

        // Hidden rows skip all content binding, since they are not shown.
        if (visibility != FeatureRestrictions.VisibilityState.HIDDEN) {
            if (AppConfig.isShowVenueRowThumbnail()) {
                setVisible(imageLine, true);

                // First just check for venue picture
                String pictureUrl = venue.getPictureUrl();
                // Next, get venue category if we don't have it
                if (pictureUrl == null) {
                    // Falls back to the category picture only when the venue's URL is null; an
                    // empty string is passed to the loader unchanged.
                    int categoryRef = venue.getVenueCategoryRef();
                    pictureUrl = new VenueCategory(categoryRef).getPictureUrl();
                }

                // Load it up
                ImageUtil.ImageRequest.createFromString(imageLine, pictureUrl)
                        .setPlaceholder(ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.VENUE))
                        .load();
            } else {
                setVisible(imageLine, false);
            }
            setRowText(name, venue.name());
            String theAddress = venue.getFullAddress();
            // An empty address hides its line so that it takes up no space in the row.
            if (theAddress.length() > 0) {
                setVisible(address, true);
                setRowText(address, theAddress);
            } else {
                setVisible(address, false);
            }

            String subtitle = venue.getSubtitle();
            // The subtitle line shows only when it is non-null and non-empty.
            if (!TextUtils.isEmpty(subtitle)) {
                setVisible(detail, true);
                setRowText(detail, subtitle);
            } else {
                setVisible(detail, false);
            }
        }
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // A single layout covers every visibility state; hiding is done with visibility and
        // height, not by choosing another layout.
        return LayoutIds.venueListRow;
    }
}
