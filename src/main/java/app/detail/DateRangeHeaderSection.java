/*
 * Builds a bordered card that shows the item's start and end times as one formatted range string.
 * The constructor fetches a zoned-range helper and a range formatter from the storage component
 * once, and inflateView uses them only when the hybrid time zone setting is on. Otherwise it uses
 * the default formatter on Event. Each read of the times goes through getMeeting, which casts the
 * item.
 */
package app.detail;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ResourceIds;

import app.config.AppConfig;

import formatting.RangeFormatter;
import storage.StorageComponent;
import timezone.ZonedRangeHelper;

import com.pritelor.core.model.Product;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;

import java.time.ZonedDateTime;

import java.util.Date;

import app.items.FragmentRefProvider;

import kotlin.Pair;

/**
 * Card showing the item's start–end range. The item must be a Meeting, since getMeeting casts it.
 */
public class DateRangeHeaderSection extends BaseCardSection {

    protected final ZonedRangeHelper dateFormatter;
    protected final RangeFormatter rangeFormatter;

    public DateRangeHeaderSection(Cursor cursor, FragmentRefProvider fragmentRefProvider, DataObject event) {
        // pass through to super constructor
        super(cursor, fragmentRefProvider, event);
        // cache formatters
        StorageComponent storage = Product.getInstance().getComponent(StorageComponent.class);
        dateFormatter = storage.getZonedRangeProvider().get();
        rangeFormatter = storage.getRangeFormatterProvider().get();
    }

    @Override
    protected View inflateView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.dateRangeHeader, parent, false);
        TextView title = view.findViewById(ResourceIds.dateRangeTitle);
        TextView text = view.findViewById(ResourceIds.dateRangeText);
        Date start = getMeeting().getStartTime();
        Date stop = getMeeting().getEndTime();
        // If either time is null, the text view keeps whatever text the layout gives it and no
        // content description is set.
        if (start != null && stop != null) {
            String dateText;
            // The setting is read on each inflate, so switching it changes the output the next
            // time the card is built.
            if (AppConfig.isHybridTimeZoneSettingEnabled()) {
                // convert to zoned dates before formatting
                Pair<ZonedDateTime, ZonedDateTime> dates = dateFormatter.toZonedRange(start, stop);
                dateText = rangeFormatter.format(dates.getFirst(), dates.getSecond(), null);
            } else {
                dateText = Event.formatDateRangeDefault(start, stop, null);
            }
            text.setText(dateText);
            // The spoken description is the visible range passed through
            // Event.replaceRangeSeparator, so what a screen reader announces can differ from what
            // is shown.
            text.setContentDescription(Event.replaceRangeSeparator(dateText));
        }
        return view;
    }

    public Meeting getMeeting() {
        return (Meeting) item;
    }

    @Override
    protected boolean showsBorder() {
        return true;
    }
}
