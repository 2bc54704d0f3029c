/*
 * Shows event rows with compact dates and lastRow set, and hides each row's picture image. It also
 * paints the name, date and subtitle text in the past-event color when the event's stop time, or
 * its start time if there is no stop time, lies before now.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.res.ColorResIds;
import app.res.ResourceIds;
import app.util.DateUtil;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.view.ViewHolder;

import java.util.Date;

public class PastEventRowAdapter extends EventAdapter {
    /**
     * Set per row in bindView just before applyPastColor reads it.
     */
    private boolean past;

    public PastEventRowAdapter(FragmentActivity activity, View.OnClickListener entityClickListener) {
        super(activity, null, entityClickListener);
        compactDates = true;
        lastRow = true;
    }

    /**
     * An unparsable time yields a null date, so the row counts as not past.
     */
    private boolean isPastEvent(Cursor cursor) {
        String startTime = cursor.getString(Event.getProjection().indexOfName("event.time_start"));
        String stopTime = cursor.getString(Event.getProjection().indexOfName("event.time_stop"));
        if (stopTime == null) {
            stopTime = startTime;
        }
        Date date = DateUtil.DateWrapper.parseUtc(stopTime).getDate();
        return date != null && date.before(DateUtil.now());
    }

    @Override
    protected void bindPictureImage(Context context, ViewHolder viewHolder, String imageUrl) {
        setVisible(viewHolder.get(ResourceIds.pictureImage), false);
    }

    protected void applyPastColor(TextView textView) {
        // A row that is not past has its current color applied again, keeping whatever
        // super.bindView set.
        textView.setTextColor(this.past ? this.context.getColor(ColorResIds.pastEventText) : textView.getCurrentTextColor());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ViewHolder viewHolder = (ViewHolder) view.getTag(ResourceIds.viewHolderTag);
        this.past = isPastEvent(cursor);
        applyPastColor((TextView) viewHolder.get(ResourceIds.nameText));
        applyPastColor((TextView) viewHolder.get(ResourceIds.dateText));
        applyPastColor((TextView) viewHolder.get(ResourceIds.subtitleText));
    }
}
