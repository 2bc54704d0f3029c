/*
 * Binds each event row of a list from a cursor of event columns. Each bind reads the row's
 * columns, works out its enabled state, venue text, accent color and overlay image, then fills the
 * row's views in turn through the protected bind methods, which subclasses can override. Rows can
 * carry section headers by day or by name, which are found by comparing the current row with the
 * one before it and then moving the cursor back. The bind methods share state through the view
 * holder and view tags, so a drawable that bindTopRightImage stores on the top-right image is read
 * and cleared by bindOverlayImage later in the same bind.
 */
package app.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.core.ListItemData;
import app.config.AppConfig;
import app.fragments.ReminderPickerFragment;
import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.social.types.VisibilityState;
import app.util.AgendaUtil;
import app.util.AndroidUtils;
import app.util.DateUtil;
import app.util.LogUtil;
import app.util.MathUtil;
import app.util.SqliteDb;
import app.util.ViewUtil;
import app.config.SemanticsStrings;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.ContentItem;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.FeatureRestrictions;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

import storage.StorageComponent;

import formatting.RangeFormatter;

import timezone.ZonedRangeHelper;

import java.time.ZonedDateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.pritelor.core.model.AppInfo;

import kotlin.Pair;

public class EventAdapter extends BaseRowAdapter {
    /**
     * When set, the non-hybrid time path formats ranges with Event.formatDateRangeDefault instead
     * of formatDateRangeLocal.
     */
    protected boolean compactDates = false;
    protected boolean groupByDay = false;
    /**
     * Only used when groupByDay is false, because bindSectionHeaders checks day grouping first.
     */
    protected boolean groupByName = false;
    protected boolean useNameColumn = false;
    protected boolean showHeader = false;
    /**
     * Only one of three conditions bindReminderButton needs before it shows the reminder button;
     * the app config and the event must allow it too.
     */
    protected boolean enableReminders = false;
    protected boolean showFavorites = true;
    /**
     * Custom label for the top header; when null or empty, bindSectionHeaders uses the default
     * search header string.
     */
    protected String headerText = null;

    /**
     * Shared by every row: bindView resets it, and getView and newView notify it of each row view.
     */
    private RowImageLoader imageLoader = new RowImageLoader();

    /**
     * Computed once in the constructor; controls whether the favorite view shows its colored
     * separator.
     */
    private boolean favoriteEnabled;
    protected final ZonedRangeHelper dateTimeFormatter;
    protected final RangeFormatter rangeFormatter;

    /**
     * Resolves a row's serial from whatever its tag holds: an Integer or Long is widened as it is,
     * and an Event gives its serial. Any other tag, or none, gives -1; for example a tag of
     * Integer 42 returns 42L, and a String tag returns -1.
     */
    public static long getSerialFromTag(View view) {
        Object o = view.getTag();
        if (o != null) {
            if (o instanceof Integer) {
                return (Integer) o;
            } else if (o instanceof Long) {
                return (long) o;
            } else if (o instanceof Event) {
                Event event = (Event) o;
                return event.getSerial();
            }
        }
        return -1;
    }

    @Override
    protected long getRowId(final View view) {
        return getSerialFromTag(view);
    }

    public EventAdapter(FragmentActivity activity, Cursor c, View.OnClickListener clickListener) {
        super(activity, c, clickListener);
        this.activity = activity;
        topRightImageIndex = Event.getProjection().indexOfName("event.top_right_image_url");
        // The separator is shown if any one of the three schedule display options is on.
        favoriteEnabled = AppConfig.isFavoriteSeparatorEnabledFor("event") || AppConfig.isEnableEventLeftImageInSchedule() || AppConfig.isEnableCategoryColorInSchedule();

        // Both formatters are fetched once here and reused for every row that bindDateTime formats
        // on the hybrid time zone path.
        final StorageComponent storageComponent = Product.getInstance().getComponent(StorageComponent.class);
        dateTimeFormatter = storageComponent.getZonedRangeProvider().get();
        rangeFormatter = storageComponent.getRangeFormatterProvider().get();
    }

    // click listener for disabled rows
    public View.OnClickListener clickListener3 = view -> {
        showConfirmDialog(view);
    };

    /**
     * Opens the upgrade URL only when an AppInfo exists and its URL has text; otherwise the
     * confirm button just closes the dialog.
     */
    private static void onConfirmAction(Context context, DialogInterface dialog, int which) {
        AppInfo dto = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo();

        if (dto != null && AndroidUtils.hasText(dto.getPlaystoreUpgradeUrl())) {
            AndroidUtils.openUrlWithScheme(context, dto.getPlaystoreUpgradeUrl(), false);
        }
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {
        // no-op
    }

    /**
     * Built on the adapter's activity rather than on the clicked view's context; the message
     * string gets an empty string as its format argument.
     */
    private void showConfirmDialog(View view) {
        Context context = activity;
        new AlertDialog.Builder(context)
                .setTitle(StringRes.dialogTitle)
                .setMessage(context.getString(StringRes.dialogMessage, ""))
                .setNegativeButton(StringRes.dialogCancel, (dialog, which) -> EventAdapter.onDialogCancel(dialog, which))
                .setPositiveButton(StringRes.dialogConfirm,
                        (dialog, which) -> EventAdapter.onConfirmAction(context, dialog, which))
                .create()
                .show();
    }

    /**
     * Despite the name, the URL goes to ContentItem.playSound, and only when it is not empty.
     */
    private void openUrl(String url, View view) {
        if (!TextUtils.isEmpty(url)) {
            ContentItem.playSound(activity, url);
        }
    }

    private void onReminderClick(long eventSerial, View view) {
        showEventDialog(activity, eventSerial);
    }

    /**
     * Passes the serial to the picker under the "event_serial" key. The dialog is not shown while
     * the activity is finishing, since the fragment manager should not take new dialogs then.
     */
    public static void showEventDialog(FragmentActivity activity, final long eventSerial) {
        ReminderPickerFragment dialog = new ReminderPickerFragment();
        Bundle args = new Bundle();
        args.putLong("event_serial", eventSerial);
        dialog.setArguments(args);

        if (!activity.isFinishing()) {
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * The primary style gets a theme drawable built with the default color resource. Other rows
     * take the base class background from super, which skips this class's own getRowBackground
     * override that returns null.
     */
    protected void bindTopLeftIcon(ViewHolder holder, boolean displayPrimary) {
        View top = holder.findView(ResourceIds.listRowTop);
        if (displayPrimary) {
            Drawable d = Theme.DrawableBuilder.of(context).setDefaultResource(ColorResIds.colorDefault).build();
            setRowBackground(top, d);
        } else {
            Drawable listRowBackground = super.getRowBackground(context);
            setRowBackground(top, listRowBackground);
        }
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    /**
     * Does nothing when the row has no left image view. The video container's visibility and the
     * icon's click handler are both derived from whether the link is empty.
     */
    protected void bindVideoLink(Context context, ViewHolder holder, String videoLink, String eventName) {
        View videoIcon = holder.findView(ResourceIds.listRowImageLeft);
        if (videoIcon != null) {
            if (!TextUtils.isEmpty(videoLink)) {
                // show the video link
                setVisible(holder.findView(ResourceIds.videoLinkContainer), true);

                // With this option off, the icon gets no new click handler even though the link
                // container is shown.
                if (AppConfig.isQuickPlayScheduleListPlayEnabled()) {
                    // set a click handler
                    videoIcon.setOnClickListener((view) -> {
                        openUrl(videoLink, view);
                    });
                }
            } else {
                setVisible(holder.findView(ResourceIds.videoLinkContainer), false);

                // remove the click handler from the video link icon
                View videoLinkIcon = holder.findView(ResourceIds.listRowImageLeft);
                if (videoLinkIcon != null) {
                    videoLinkIcon.setOnClickListener(null);
                    videoLinkIcon.setClickable(false);
                }
            }
        }
    }


    /**
     * Cursor column of the top-right image URL, looked up in the constructor; bindView treats any
     * value of 0 or below as absent.
     */
    protected int topRightImageIndex;

    /**
     * Without the top-right image view nothing is bound, not even the label. A requirement of 0 or
     * less hides the label and clears the image; a positive one fills both from the product's
     * extra service item.
     */
    protected void bindTopRightImage(ViewHolder holder, int registrationRequirement, Context context, Event event) {
        // set the top-right image, if present
        TextView label = (TextView) holder.findView(ResourceIds.listRowTopRightText);
        ImageView b = (ImageView) holder.findView(ResourceIds.listRowTopRightImage);
        if (b == null) {
            return;
        }

        if (registrationRequirement > 0) {
            String badge = null;
            Integer count = null;
            Drawable drawable = null;
            Drawable badgeDr = null;

            ListItemData li = Product.getInstance().createExtraServiceItem(context, event);

            // A null item is replaced with an empty ListItemData, so the reads below never see a
            // null item, though its fields may be null.
            if (li == null) li = new ListItemData();
            badge = li.title;
            count = li.count;
            drawable = li.iconDrawable;
            badgeDr = li.badgeDrawable;

            // With this theme value at 1, the badge drawable is parked as a tag instead of being
            // shown; bindOverlayImage, which runs later in bindView, then shows it in the overlay
            // view and clears the tag.
            if (Theme.getIntValue("registration_required_hide_top_right_image", 0) == 1) {
                b.setTag(ResourceIds.listRowOverlay, li.badgeDrawable);
            } else {
                b.setImageDrawable(badgeDr);
            }

            // The label is shown when there is a badge title or an icon drawable; the count alone
            // does not make it visible.
            boolean hasVisibility = AndroidUtils.hasText(badge) || (drawable != null);
            setVisible(label, hasVisibility);
            setStyledText(label, badge, count, drawable);
        } else {
            setVisible(label, false);
            b.setImageDrawable(null);
        }
    }

    /**
     * Builds an Event from the serial to ask whether it allows favorites. The button and its tick
     * are shown only when this adapter enabled reminders, the app config allows reminders and the
     * event allows favorites.
     */
    protected void bindReminderButton(ViewHolder holder, final long eventSerial, Context context) {
        ImageButton imageButton = (ImageButton) holder.findView(ResourceIds.listRowReminderButton);
        if (imageButton != null) {

            View tickView = holder.findView(ResourceIds.listRowReminderTick);
            Event event = new Event(eventSerial);

            final Event.EventItemAdapter eventItem = new Event.EventItemAdapter(event);

            if (!enableReminders || !AppConfig.isRemindersEnabled() || !eventItem.isFavoriteAllowed()) {
                setVisible(imageButton, false);
                setVisible(tickView, false);
            } else {
                // make sure the buttons are visible
                setVisible(imageButton, true);
                setVisible(tickView, true);

                imageButton.setOnClickListener((view) -> {
                    onReminderClick(eventSerial, view);
                });
                // Sets the button's icon to match the event's calendar state.
                AgendaUtil.setCalendarIcon(eventItem, imageButton);
            }
        }
    }

    public void setGroupByDay(boolean grouped) {
        groupByDay = grouped;
    }

    public void setShowFavorites(boolean show) {
        showFavorites = show;
    }

    public void setShowHeader(boolean show) {
        showHeader = show;
    }

    public void setGroupByName(boolean grouped) {
        groupByName = grouped;
    }

    public void enableReminders() {
        enableReminders = true;
    }

    public void setUseNameColumn(boolean useNameColumn) {
        this.useNameColumn = useNameColumn;
    }

    /**
     * The id is the row position, not the event id, so ids change when rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A disabled row always shows the disabled text. Otherwise an empty subtitle falls back to the
     * venue text, for example "Hall A – Center".
     */
    protected void bindTitle(FeatureRestrictions.VisibilityState visibilityState, ViewHolder holder, Context context, String subtitle, String venueText, String venuePictureUrl) {
        // set the subtitle
        String text = subtitle;
        if (visibilityState == FeatureRestrictions.VisibilityState.DISABLED) {
            text = context.getString(StringRes.disabledText);
        } else if (TextUtils.isEmpty(text)) {
            text = venueText;
        }
        TextView subtitleView = (TextView) holder.findView(ResourceIds.listRowSubtitle);
        setRowText(subtitleView, text);
    }

    /**
     * When thumbnails are off the image view is hidden and nothing is loaded. When they are on,
     * the loader receives the holder's event id, the URL and an event placeholder.
     */
    protected void bindPictureImage(Context context, ViewHolder holder, String imageUrl) {
        // set the image if any
        ImageView imageView = (ImageView) holder.findView(ResourceIds.listRowImageLeft);
        if (imageView != null) {
            if (AppConfig.isShowEventRowThumbnail()) {
                Drawable smallLoadingDrawable = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.EVENT);
                imageLoader.load(holder.getEventId(), imageView, imageUrl, smallLoadingDrawable);
            } else {
                setVisible(imageView, false);
            }
        }
    }

    /**
     * The tag is cleared after it is read, so a recycled row does not show the drawable again at
     * its next bind. Without a tag, the overlay value is treated as a drawable resource name.
     */
    protected void bindOverlayImage(Context context, ViewHolder holder, String urlOverlayImage) {
        // a drawable stored on the top-right image takes precedence over the url
        ImageView imageView = (ImageView) holder.findView(ResourceIds.listRowTopRightImage);
        Drawable d = null;

        if (imageView != null && imageView.getTag(ResourceIds.listRowOverlay) != null) {
            d = (Drawable) imageView.getTag(ResourceIds.listRowOverlay);
            imageView.setTag(ResourceIds.listRowOverlay, null);
        } else {
            d = ResourceUtils.getDrawableByName(context, urlOverlayImage);
        }

        View v = holder.findView(ResourceIds.listRowOverlay);
        if (d != null) {
            setVisible(v, true);
            setRowImage(null, (ImageView) v, d);
        } else {
            setVisible(v, false);
        }
    }

    public void setCompactDates(boolean compactDates) {
        this.compactDates = compactDates;
    }

    /**
     * Binding order matters. The enabled state decides the click listener and the disabled look
     * used by the title and favorite. bindTopRightImage must run before bindOverlayImage so that
     * the drawable it parks on the view tag is picked up.
     */
    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        super.bindView(row, context, cursor);

        // The loader is reset before each bind so that loads from this row's earlier binding are
        // not carried over.
        imageLoader.reset();

        ViewHolder holder = (ViewHolder) row.getTag(ResourceIds.listRowViewHolder);

        int eventId = cursor.getInt(Event.getProjection().indexOfName("_id"));

        String name = cursor.getString(Event.getProjection().indexOfName("event.name"));
        String startDate = cursor.getString(Event.getProjection().indexOfName("event.time_start"));
        String endDate = cursor.getString(Event.getProjection().indexOfName("event.time_stop"));
        String timeDisplay = cursor.getString(Event.getProjection().indexOfName("event.time_display"));
        int showWhatsApp = cursor.getInt(Event.getProjection().indexOfName("event.show_whatson"));
        String imageUrl = cursor.getString(Event.getProjection().indexOfName("event.picture_url"));
        String subtitle = cursor.getString(Event.getProjection().indexOfName("event.subtitle"));
        String registrationRequirement = cursor.getString(Event.getProjection().indexOfName("event.registration_requirement"));
        // A missing or non-numeric requirement becomes 0, which hides the top-right badge.
        int regReq = MathUtil.parseInt(registrationRequirement, 0);
        String originalSerial = cursor.getString(Event.getProjection().indexOfName("event.original_serial"));
        final int primaryDisplayStyle = MathUtil.parseInt(cursor.getString(Event.getProjection().indexOfName("event.display_style")), 0);

        // Only a display style of exactly 1 gets the primary top-left background; any other value,
        // including one that does not parse, uses the row background.
        final boolean displayPrimary = primaryDisplayStyle == 1;

        String videoLink = null;
        // The video column is optional; when the projection lacks it, the link stays null and the
        // video container is hidden.
        int videoLinkIndex = Event.getProjection().indexOfName("video_link");
        if (videoLinkIndex > -1) {
            videoLink = cursor.getString(videoLinkIndex);
        }

        // Default accent color, used for the favorite separator unless a category color or left
        // image value parses below.
        int topLeftColor = ContextCompat.getColor(context, ColorResIds.colorDefaultLeft);

        int enabledState = VisibilityState.enabled.dbColumnValue;

        // This reads the "allowed" column; when it is missing the error is
        // logged and binding carries on with the row enabled.
        try {
            int allowedIndex = cursor.getColumnIndexOrThrow("allowed");
            if (!cursor.isNull(allowedIndex)) {
                enabledState = cursor.getInt(allowedIndex);
            }
        } catch (Exception ex) {
            LogUtil.logDebug("EventAdapter", "Error in bindView");
        }

        if (AppConfig.isEnableCategoryColorInSchedule()) {
            final String[] categoryColor = {null};
            try {
                // Both spellings of the category color column are tried in turn. When the second
                // read does not throw, it replaces the first result.
                String projection = "main_event_category__background_color";
                categoryColor[0] = cursor.getString(Event.getProjection().indexOfName(projection));
            } catch (Exception e) {
                LogUtil.logTrace("com.selbero.azimov.adapter.EventAdapter", "Column main_event_category__background_color is missing");
            }

            try {
                String projection = "main_event_category.background_color";
                categoryColor[0] = cursor.getString(Event.getProjection().indexOfName(projection));
            } catch (Exception e) {
                LogUtil.logTrace("com.selbero.azimov.adapter.EventAdapter", "Column main_event_category.background_color is missing");
            }

            if (!TextUtils.isEmpty(categoryColor[0])) {
                // The value may list several colors separated by commas. The first entry that
                // parses wins; for example with "bad,#FF0000", if "bad" does not parse, red is
                // used.
                String[] hexColors = categoryColor[0].split(",");
                for (String hexStr : hexColors) {
                    Integer color = ViewUtil.parseHexColor(hexStr);
                    if (color != null) {
                        topLeftColor = color;
                        break;
                    }
                }
            }
        } else {
            // The left image field is read only when the table has it. Its value is parsed as a
            // hex color, and a value that does not parse keeps the default.
            if (SqliteDb.fieldExistsDefault("event", "event.left_image_url")) {
                String topLeftImageUrl = cursor.getString(Event.getProjection().indexOfName("event.left_image_url"));
                Integer color = ViewUtil.parseHexColor(topLeftImageUrl);
                if (color != null) {
                    topLeftColor = color;
                }
            }
        }

        long venueSerial = cursor.getLong(Event.getProjection().indexOfName("venue.serial"));

        String venueAddress = cursor.getString(Event.getProjection().indexOfName("venue.address_street"));
        Double venueGpsLat = cursor.getDouble(Event.getProjection().indexOfName("venue.gps_lat"));
        Double venueGpsLong = cursor.getDouble(Event.getProjection().indexOfName("venue.gps_long"));
        String venueName = cursor.getString(Event.getProjection().indexOfName("venue.name"));
        String venueParent = cursor.getString(Event.getProjection().indexOfName("main_parent.name"));
        String venuePictureUrl = cursor.getString(Event.getProjection().indexOfName("venue.picture_url"));

        String venueText = venueName;

        // An empty venue name uses the fallback, and the parent is then ignored. Otherwise a
        // parent is appended after an en dash, so "Hall A" with parent "Center" becomes "Hall A –
        // Center".
        if (TextUtils.isEmpty(venueText)) {
            venueText = Venue.getNameFallback();
        } else if (!TextUtils.isEmpty(venueParent)) {
            venueText = venueText + " \u2013 " + venueParent;
        }

        // overlay image: subclass lookup first, then the top right image column
        String overlayUrl = getPictureUrl(context, eventId);

        // An index of 0 or below counts as having no top-right image column.
        if (overlayUrl == null && topRightImageIndex > 0) {
            overlayUrl = cursor.getString(topRightImageIndex);
        }

        String imageUrlOverlay[] = new String[]{overlayUrl};

        // here we bind tag of rows
        bindRowTag(row, eventId);

        // The state returned here is passed on to the favorite and title binds, which change how a
        // disabled row looks and acts.
        FeatureRestrictions.VisibilityState visibilityState = bindEnabledState(row, holder, enabledState);

        //set header section
        bindSectionHeaders(holder, cursor);

        Event event = new Event(eventId);

        //set favorite button
        bindFavorite(event, holder, topLeftColor, visibilityState);

        // The holder carries the event id so that the image loader can key its load to this row.
        holder.setEventId(eventId);

        if (eventId != holder.getEventId()) {
            return;
        }
        //set the picture image
        bindPictureImage(context, holder, imageUrl);
        //set the date and time
        bindDateTime(event, timeDisplay, holder);
        //set the name
        bindName(holder, name);
        //set the title
        bindTitle(visibilityState, holder, context, subtitle, venueText, venuePictureUrl);
        //set the top right image
        bindTopRightImage(holder, regReq, context, event);
        //set the location
        bindLocation(venueGpsLat, venueGpsLong, venueAddress, context, holder);
        //bind top left icon
        bindTopLeftIcon(holder, displayPrimary);
        //bind reminder button
        bindReminderButton(holder, eventId, context);
        //bind video link
        bindVideoLink(context, holder, videoLink, name);
        //set the overlay image if any
        bindOverlayImage(context, holder, imageUrlOverlay[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Receives the convertView passed in, which is null when the base class had to create a
        // new row.
        imageLoader.onRowView(convertView);
        return v;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);
        imageLoader.onNewView();
        return v;
    }

    /**
     * The fixed year.month.day pattern serves only as a comparison key for day grouping. Both rows
     * are formatted in the app time zone, so equal keys mean the same app-local day.
     */
    protected String formatDateKey(Date startDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        sdf.setTimeZone(DateUtil.getAppTimeZone());
        return sdf.format(startDate);
    }

    /**
     * Header text uses the day header pattern from the app config, in the app time zone like the
     * comparison key.
     */
    protected String formatDateTime(Date startDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(AppConfig.favoritesEventsDayHeader(), Locale.getDefault());
        sdf.setTimeZone(DateUtil.getAppTimeZone());
        return sdf.format(startDate);
    }

    protected String formatContentDescription(Date startDate) {
        SimpleDateFormat sdf = DateUtil.createFormatForZone(DateUtil.getAppTimeZone());
        return sdf.format(startDate);
    }

    @Override
    protected int getHeaderColumn(Cursor cursor) {
        // With useNameColumn set, the event name column feeds the header instead of the base
        // class's choice.
        if (useNameColumn) {
            return Event.getProjection().indexOfName("event.name");
        }
        return super.getHeaderColumn(cursor);
    }


    /**
     * With hybrid time zones enabled, start and stop are converted to a zoned range and formatted
     * with the shared range formatter. Otherwise the compactDates flag picks between the default
     * and the local range formats.
     */
    protected void bindDateTime(Event event, String timeDisplay, ViewHolder holder) {
        // get the description for the time range
        String desc;
        if (AppConfig.isHybridTimeZoneSettingEnabled()) {
            final Pair<ZonedDateTime, ZonedDateTime> zonedStartStopDate = dateTimeFormatter.toZonedRange(event.getStartDate(), event.getStopDate());
            desc = rangeFormatter.format(zonedStartStopDate.getFirst(), zonedStartStopDate.getSecond(), timeDisplay);
        } else {
            if (compactDates) {
                desc = Event.formatDateRangeDefault(event.getStartDate(), event.getStopDate(), timeDisplay);
            } else {
                desc = Event.formatDateRangeLocal(event.getStartDate(), event.getStopDate(), timeDisplay);
            }
        }

        TextView timeTextView = (TextView) holder.findView(ResourceIds.listRowTime);

        setRowText(timeTextView, desc);

        if (timeTextView != null) {
            // Accessibility text is the same description with its range separator replaced through
            // Event.replaceRangeSeparator.
            timeTextView.setContentDescription(Event.replaceRangeSeparator(desc));
        }
    }

    /**
     * Whatever location is passed, the location button is hidden for every row.
     */
    protected void bindLocation(Double gpsLat, Double gpsLong, String address, Context context, ViewHolder holder) {
        // the location icon is hidden
        View locationIcon = holder.findView(ResourceIds.listRowLocationBtn);
        setVisible(locationIcon, false);

    }

    protected void bindName(ViewHolder holder, String name) {
        String desc = name;
        TextView nameTextView = (TextView) holder.findView(ResourceIds.listRowName);
        setRowText(nameTextView, desc);
    }

    /**
     * The disabled look and listener apply only when the top view exists. Without it, the state
     * returned is NORMAL even for a disabled value. Disabled rows are dimmed to half opacity and
     * get clickListener3 instead of the normal listener.
     */
    protected FeatureRestrictions.VisibilityState bindEnabledState(View row, ViewHolder holder, int enabledState) {
        FeatureRestrictions.VisibilityState visibilityState = FeatureRestrictions.VisibilityState.NORMAL;
        View ll_row = holder.findView(ResourceIds.listRowTop);
        if (ll_row != null) {
            if (enabledState == VisibilityState.disabled.dbColumnValue) {
                ll_row.setAlpha(0.5f);
                bindClickListener(row, clickListener3);
                visibilityState = FeatureRestrictions.VisibilityState.DISABLED;
            } else {
                ll_row.setAlpha(1f);
                bindClickListener(row, clickListener);
            }
        }
        return visibilityState;
    }

    @Override
    protected Drawable getRowBackground(Context context) {
        return null;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutIds.eventRow;
    }

    /**
     * Hook for subclasses to supply an overlay image URL by event id. Returning null lets bindView
     * fall back to the top-right image column.
     */
    protected String getPictureUrl(Context context, long imageLookupSer) {
        return null;
    }

    protected void bindFavorite(Event event, ViewHolder holder, int primaryColor, FeatureRestrictions.VisibilityState visibilityState) {
        FavoriteView favoriteView = (FavoriteView) holder.findView(ResourceIds.listRowFavorite);
        if (favoriteView != null) {
            // A disabled row's favorite is made non-clickable but still shows the event's favorite
            // state.
            if (showFavorites) {
                favoriteView.bind(event, "btn_favorite", activity);
                favoriteView.setSeparatorColor(primaryColor);
                favoriteView.setSeparatorVisible(favoriteEnabled);
                if (visibilityState == FeatureRestrictions.VisibilityState.DISABLED) {
                    favoriteView.setClickable(false);
                }
            } else {
                favoriteView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recycled rows may still hold headers from an earlier position, so the container is always
     * emptied and hidden before any header is added.
     */
    protected void bindSectionHeaders(ViewHolder holder, Cursor cursor) {
        LinearLayout ll_header = (LinearLayout) holder.findView(ResourceIds.listRowHeaderLinear);

        if (ll_header == null) {
            return;
        }

        ll_header.setVisibility(View.GONE);
        ll_header.removeAllViews();
        if (showHeader) {
            // The top header goes only on the first row, so the list shows it once.
            if (cursor.getPosition() <= 0) {
                String label = TextUtils.isEmpty(headerText) ? SemanticsStrings.searchEventHeaderM() : headerText;
                ViewUtil.HeaderBuilder headerBuilder = ViewUtil.HeaderBuilder.create(context, label).setSidePadding(margin);
                if (lastRow) {
                    headerBuilder.setStartText("details_");
                }
                ll_header.addView(headerBuilder.build(),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                ll_header.setVisibility(View.VISIBLE);
            }
        }
        if (groupByDay) {
            int pos = cursor.getPosition();
            String timeStart = cursor.getString(Event.getProjection().indexOfName("event.time_start"));
            boolean isTba = false;

            // The TBA flag is read only when the table has that field; otherwise no row is treated
            // as TBA.
            if (SqliteDb.fieldExistsDefault("event", "event.is_tba")) {
                isTba = cursor.getInt(Event.getProjection().indexOfName("event.is_tba")) != 0;
            }

            if (isTba) {
                // At position 0 this moves before the first row, but the pos check short-circuits
                // the read. The cursor is moved back to pos afterwards so that it is left on the
                // row being bound. A TBA header starts the first TBA row that follows a non-TBA
                // row.
                cursor.moveToPosition(pos - 1);
                if (pos <= 0 || cursor.getInt(Event.getProjection().indexOfName("event.is_tba")) == 0) {
                    ll_header.addView(ViewUtil.HeaderBuilder.create(context, SemanticsStrings.favoritesTbaSection()).setSidePadding(margin).build(),
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    ll_header.setOnClickListener(null);
                    ll_header.setClickable(false);
                    ll_header.setVisibility(View.VISIBLE);
                }
                cursor.moveToPosition(pos);
            } else if (timeStart != null) {
                Date startDate = DateUtil.parseUtc(timeStart);

                Calendar cal = Calendar.getInstance(DateUtil.getAppTimeZone());
                if (startDate != null) {
                    cal.setTime(startDate);

                }
                // Starts before the hour returned by DateUtil.getWeekStart count as the previous
                // day. For example, if that hour were 4, an event at 02:30 would be grouped under
                // the day before.
                if (cal.get(Calendar.HOUR_OF_DAY) < DateUtil.getWeekStart()) {
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                }

                boolean diff = true;

                // The first row always gets a day header. Any later row gets one only when its
                // shifted day key differs from the previous row's shifted key.
                if (pos > 0) {
                    cursor.moveToPosition(pos - 1);
                    Date prevDate = DateUtil.parseUtc(cursor.getString(Event.getProjection().indexOfName("event.time_start")));

                    Calendar prevCal = Calendar.getInstance(DateUtil.getAppTimeZone());
                    if (prevDate != null) {
                        prevCal.setTime(prevDate);
                    }
                    if (prevCal.get(Calendar.HOUR_OF_DAY) < DateUtil.getWeekStart()) {
                        prevCal.add(Calendar.DAY_OF_YEAR, -1);
                    }
                    String key = formatDateKey(cal.getTime());
                    diff = !formatDateKey(prevCal.getTime()).equalsIgnoreCase(key);
                    cursor.moveToPosition(pos);
                }
                // An empty start string gets no header even when diff is true, because it parses
                // to no date.
                if (diff && !TextUtils.isEmpty(timeStart)) {
                    String dateTime = formatDateTime(cal.getTime());
                    ll_header.addView(ViewUtil.HeaderBuilder.create(context, dateTime).setSidePadding(margin).build(),
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll_header.setOnClickListener(null);
                    ll_header.setClickable(false);
                    ll_header.setVisibility(View.VISIBLE);
                    // The header's spoken description uses the app time zone format, separate from
                    // the visible header pattern.
                    ll_header.setContentDescription(formatContentDescription(cal.getTime()));
                }
            }
        } else if (groupByName) {
            int pos = cursor.getPosition();
            String name = cursor.getString(Event.getProjection().indexOfName("event.name_index"));
            boolean diff = true;
            if (pos > 0) {
                cursor.moveToPosition(pos - 1);
                String indexName = cursor.getString(Event.getProjection().indexOfName("event.name_index"));

                // When either this row's or the previous row's index name is empty, no header is
                // added between them. The first row gets a header whenever its index name is not
                // empty.
                if (TextUtils.isEmpty(indexName) || TextUtils.isEmpty(name)) {
                    diff = false;
                } else {
                    // Index names are compared without regard to case, so "a" after "A" continues
                    // the same group.
                    diff = !indexName.equalsIgnoreCase(name);
                }
                cursor.moveToPosition(pos);
            }
            if (diff && !TextUtils.isEmpty(name)) {
                ll_header.addView(ViewUtil.HeaderBuilder.create(context, name).setSidePadding(margin).build(),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ll_header.setVisibility(View.VISIBLE);
            }
        }
    }
}
