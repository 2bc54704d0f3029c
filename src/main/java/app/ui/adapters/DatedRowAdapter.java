/*
 * Base for rows that show an attendee plus a dated subtitle, with subclasses supplying readEntity
 * and readSubtitle. bindView binds the image and name only when readEntity returns an attendee,
 * and always sets the subtitle from readSubtitle. formatDate is offered to subclasses for building
 * subtitles from UTC date strings.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.model.Attendee;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.config.SemanticsStrings;
import app.res.ResourceIds;
import app.util.DateUtil;
import app.util.ViewUtil;

/**
 * Dated Row Adapter
 */
public abstract class DatedRowAdapter extends BaseRowAdapter {

    /**
     * Both formats use the default locale and time zone and belong to this adapter instance;
     * SimpleDateFormat is not thread-safe, so formatDate must be called from one thread at a time.
     */
    private final DateFormat longDateFormat;
    private final DateFormat shortDateFormat;

    public DatedRowAdapter(Fragment context, View.OnClickListener onClickListener) {
        super(context.getActivity(), null, onClickListener);

        this.activity = context.getActivity();
        this.longDateFormat = new SimpleDateFormat("MMM d, hh:mma");
        this.shortDateFormat = new SimpleDateFormat("hh:mma");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // row
        super.bindView(view, context, cursor);

        // A null entity leaves the image and name views as they were in a recycled row.
        Attendee entity = readEntity(cursor);

        if (entity != null) {
            bindImage(context, entity, (ImageView) view.findViewById(ResourceIds.rowImage));
            bindName(entity, (TextView) view.findViewById(ResourceIds.rowAttendeeName));
        }

        // details
        String subtitle = readSubtitle(cursor);
        TextView detailsView = view.findViewById(ResourceIds.rowDetails);
        setRowText(detailsView, subtitle);
    }

    /**
     * Dates on the same day as now use only the time, such as "09:30AM"; other days add the month
     * and day in front.
     */
    protected String formatDate(String utcDate) {
        final Date date = DateUtil.parseUtc(utcDate);
        final Date now = DateUtil.now();
        return (DateUtil.isSameDay(date, now))
                ? shortDateFormat.format(date)
                : longDateFormat.format(date);
    }

    protected void bindName(Attendee attendee, TextView attendeeNameView) {
        // Attendees without a serial show the configured opted-out name instead of their own.
        String attendeeName = attendee.hasSerial()
                ? attendee.name()
                : SemanticsStrings.optedOutAttendeeName();
        setRowText(attendeeNameView, attendeeName);
    }

    protected void bindImage(Context context, final Attendee attendee, ImageView imageView) {
        // opens the attendee when the image is tapped
        final View.OnClickListener onImageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on attendees without a serial are ignored, matching the opted-out name
                // shown for them.
                if (attendee.hasSerial()) {
                    Attendee.openAttendee(attendee.getVersion());
                }
            }
        };

        // load image
        String pictureUrl = attendee.getPictureUrl();
        Drawable placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.ATTENDEE);
        loadRowImage(imageView, pictureUrl, placeholder);
        imageView.setOnClickListener(onImageClickListener);
    }

    // entities
    protected abstract String readSubtitle(Cursor cursor);

    protected abstract Attendee readEntity(Cursor cursor);
}
