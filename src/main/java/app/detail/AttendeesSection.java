package app.detail;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.res.ColorResIds;
import app.ui.MeetingAttendees;
import app.util.AndroidUtils;
import app.util.ViewUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.view.AzimovTextView;

import app.items.FragmentRefProvider;

/**
 * Section showing the description of a meeting and its attendees.
 */
public class AttendeesSection extends BaseCardSection {

    public AttendeesSection(Cursor c, FragmentRefProvider p, DataObject dataObject) {
        super(c, p, dataObject);
    }

    @Override
    protected View createView(ViewGroup parent) {
        TextView textView = new AzimovTextView(parent.getContext());
        textView.setTextColor(ContextCompat.getColor(parent.getContext(), ColorResIds.attendeesTextColor));
        // The model's version is passed as the attendee list key.
        MeetingAttendees attendeeList = new MeetingAttendees(String.valueOf(model.getVersion()));

        String description = getMeeting().getDescription3();

        if (getMeeting().hasAttendees()) {
            // description must be non-null here. A newline is added only after a non-empty
            // description, so an empty one gives "Attendees:\n" with no blank first line.
            description = description + ((description.length() > 0) ? "\n" : "") + "Attendees:\n" + attendeeList.toDisplayString();
        }

        ViewUtil.setHtmlText(description, textView);
        // 5 dp converted to pixels, e.g. 10 px at density 2.0.
        int padding = AndroidUtils.dipToPixels(5);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Convenience method for getting the model as a {@link Meeting}
     */
    public Meeting getMeeting() {
        return (Meeting) model;
    }

    @Override
    protected boolean showsBorder() {
        return true;
    }
}
