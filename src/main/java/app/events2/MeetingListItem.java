/*
 * Shows a meeting as one row of a list, with its name on the first line and its start time on the
 * second. Tapping the row posts a Nav for the meeting. getDate exposes the start time for ordering
 * the list.
 */
package app.events2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.Meeting;

import app.interfaces.ListItem2;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.DateUtil;
import app.util.ReplaceInfoUtil;

import java.util.Date;

/**
 * A meeting in the date-sorted calendar list: its name and start time; a tap opens the meeting.
 */
public class MeetingListItem implements ListItem2 {
    private final Meeting meeting;
    private final FragmentActivity activity;

    public MeetingListItem(Meeting meeting, FragmentActivity activity) {
        this.meeting = meeting;
        this.activity = activity;
    }

    @Override
    public View getView(View convertView) {
        // A recycled view is reused only when its tag is this very meeting object (identity, not
        // equals). In every other case a new two_text layout is inflated.
        View view = convertView != null && convertView.getTag() == meeting ? convertView
                : LayoutInflater.from(activity).inflate(LayoutIds.two_text, null, false);
        // The tag is set here so that the next getView call for the same meeting can reuse this
        // view.
        view.setTag(meeting);
        ((TextView) view.findViewById(ResourceIds.firstTextId)).setText(meeting.name());
        // A meeting with no start time shows an empty second line.
        Date start = meeting.getStartTime();
        ((TextView) view.findViewById(ResourceIds.secondTextId)).setText(start != null ? DateUtil.formatTimeZoneDate(start) : "");
        view.setOnClickListener(v -> ReplaceInfoUtil.postInfo(new Nav(meeting)));
        return view;
    }

    @Override
    public Date getDate() {
        // This can be null when the meeting has no start time.
        return meeting.getStartTime();
    }
}
