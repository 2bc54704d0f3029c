/*
 * Adapts past-event rows into venue-focused rows. When favorites are enabled, the layout swaps to
 * one with a venue button that shows the subtitle, an optional thumbnail and a favorite toggle.
 * That button becomes the row's only click target, tagged with the venue serial from the event
 * cursor. Date ranges come from the default formatter, or, when hybrid time zones are on, from the
 * zoned range helper and range formatter taken from the storage component at construction.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.ThemeColorizer;
import app.util.ViewUtil;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.FeatureRestrictions;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

import storage.StorageComponent;

import formatting.RangeFormatter;

import timezone.ZonedRangeHelper;

import java.time.ZonedDateTime;

import kotlin.Pair;

public class VenueRowAdapter extends PastEventRowAdapter {

    /**
     * Both helpers are resolved once in the constructor and used only when the hybrid time zone
     * setting is on.
     */
    protected final ZonedRangeHelper zonedRangeHelper;
    protected final RangeFormatter rangeFormatter2;
    /**
     * False by default; set only through setFavoritesEnabled, which can force it to false.
     */
    private boolean favoritesEnabled;

    public VenueRowAdapter(FragmentActivity activity, View.OnClickListener onClickListener) {
        super(activity, onClickListener);
        // The providers are asked once, so every row this adapter binds uses the same helper and
        // formatter.
        StorageComponent storageComponent = Product.getInstance().getComponent(StorageComponent.class);
        zonedRangeHelper = storageComponent.getZonedRangeProvider().get();
        rangeFormatter2 = storageComponent.getRangeFormatterProvider().get();
    }

    @Override
    protected void bindTitle(FeatureRestrictions.VisibilityState visibility, ViewHolder holder, Context context, String name, String subtitle, String pictureUrl) {
        // The address line is hidden in both modes; only the venue button reflects the subtitle.
        setVisible(holder.findView(ResourceIds.rowAddress), false);

        if (this.favoritesEnabled) {
            // With favorites enabled, an empty subtitle hides the whole venue button, so that row
            // has no click target.
            if (!TextUtils.isEmpty(subtitle)) {
                setVisible(holder.findView(ResourceIds.venueButton), true);
                TextView subtitleText = (TextView) holder.findView(ResourceIds.venueSubtitle);
                setRowText(subtitleText, subtitle);
                // The thumbnail loads only when the venue-row thumbnail config is on; otherwise
                // the image view keeps whatever it already held.
                if (AppConfig.isShowVenueRowThumbnail()) {
                    AzimovImageView rowImage = (AzimovImageView) holder.findView(ResourceIds.venueImage);
                    Drawable placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.VENUE);
                    loadRowImage(rowImage, pictureUrl, placeholder);
                }

                // Applied after the text is set so that past-event styling also covers the
                // subtitle.
                applyPastColor(subtitleText);
            } else {
                setVisible(holder.findView(ResourceIds.venueButton), false);
            }
        }
    }

    public boolean isFavoritesEnabled() {
        return this.favoritesEnabled;
    }

    public void setFavoritesEnabled(boolean enabled) {
        // The time-only schedule setting overrides the request, so setFavoritesEnabled(true) still
        // leaves favorites off when that setting is on.
        this.favoritesEnabled = enabled && (!AppConfig.isEventDetailsScheduleEventShowTimeOnly());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        View rowContent = view.findViewById(ResourceIds.rowContent);
        // Row content is made inert so that, with favorites on, the venue button is the only thing
        // that reacts to clicks.
        rowContent.setOnClickListener(null);
        rowContent.setClickable(false);

        if (this.favoritesEnabled) {
            View favoriteButton = view.findViewById(ResourceIds.venueButton);
            TextView subtitle = view.findViewById(ResourceIds.venueSubtitle);
            // The secondary color is applied on every bind, and applyPastColor in bindTitle may
            // then change it.
            ThemeColorizer.applySecondaryColor(subtitle);

            // Without a row background drawable, the button keeps its layout background.
            Drawable backgroundDrawable = getRowBackground(context);
            if (backgroundDrawable != null) {
                ResourceUtils.setBackground(favoriteButton, backgroundDrawable);
            }

            //cache serial in button
            long venueSerial = cursor.getLong(Event.getProjection().indexOfName("venue.serial"));
            // The serial is found by column name through Event's projection, so the cursor must
            // use that projection. It is stored as a Long tag for the click listener to read.
            favoriteButton.setTag(venueSerial);

            FavoriteView favorite = view.findViewById(ResourceIds.venueFavorite);
            DataObject venue = new Venue(venueSerial);
            venue.name();
            // The Venue is built from the serial alone; the favorite view binds against it just as
            // the venue list rows do.
            favorite.bindWithSeparatorRefresh(venue, "", this.activity, AppConfig.isFavoriteSeparatorEnabledFor("venue"));

            // The adapter's row listener is attached to the button, so clicks arrive with the
            // venue serial as the view's tag.
            favoriteButton.setOnClickListener(clickListener);
            favoriteButton.setClickable(true);
        }
    }

    @Override
    protected void bindDateTime(Event event, String startTime, ViewHolder holder) {
        String dateText;
        // The default formatter takes the raw start and stop dates. The hybrid path first converts
        // both to zoned times and then formats the pair.
        if (!AppConfig.isHybridTimeZoneSettingEnabled()) {
            dateText = Event.formatDateRangeDefault(event.getStartDate(), event.getStopDate(), startTime);
        } else {
            Pair<ZonedDateTime, ZonedDateTime> outPair = zonedRangeHelper.toZonedRange(event.getStartDate(), event.getStopDate());
            dateText = rangeFormatter2.format(outPair.getFirst(), outPair.getSecond(), startTime);
        }

        TextView dateTimeView = (TextView) holder.findView(ResourceIds.dateTime);
        setRowText(dateTimeView, dateText);
        if (dateTimeView != null) {
            // The content description replaces the range separator so that screen readers read the
            // range naturally.
            dateTimeView.setContentDescription(Event.replaceRangeSeparator(dateText));
        }
    }

    @Override
    protected void bindName(ViewHolder holder, String name) {
        // The primary name is always hidden; the secondary name stays visible only in favorites
        // mode.
        setVisible(holder.findView(ResourceIds.primaryName), false);
        if (!this.favoritesEnabled) {
            setVisible(holder.findView(ResourceIds.secondaryName), false);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // The layout is picked from the flag at the moment a view is created, so views created
        // before a change to favoritesEnabled keep the previous layout.
        if (this.favoritesEnabled) {
            return LayoutIds.venueRowFavorite;
        } else {
            return super.getLayoutId(cursor);
        }
    }
}
