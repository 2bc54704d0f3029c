/*
 * Binds attendee rows from a cursor into grid cells showing a picture and a full name, and
 * refreshes an Attendee model by id when a cell is tapped. Columns are read by index, so the
 * cursor must supply the id, first name, last name and picture url in positions 0 to 3, as the
 * merged cursor from NetworkTabFragment does.
 */
package game;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.model.Attendee;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.ImageUtil;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;

public class AttendeeCursorAdapter extends CursorAdapter {
    private class AttendeeClickListener implements View.OnClickListener {

        final long attendeeId;

        AttendeeClickListener(long attendeeId) {
            this.attendeeId = attendeeId;
        }

        @Override
        public void onClick(View view) {
            Attendee attendee = new Attendee(this.attendeeId);
            // Only the id is set on the new Attendee before it is handed to refreshModel.
            ReplaceInfoUtil.refreshModel(attendee);
        }
    }

    public AttendeeCursorAdapter(Fragment fragment) {
        // Starts with no cursor and flags 0, so there is no automatic requery; data arrives later
        // through swapCursor.
        super(fragment.getActivity(), null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // the last row is a placeholder and stays invisible
        if (cursor.getPosition() == getCount() - 1) {
            view.setVisibility(View.INVISIBLE);
            // Clearing the listener and clickability matters because cells are recycled and this
            // one may still hold an attendee's listener.
            view.setOnClickListener(null);
            view.setClickable(false);
            return;
        }
        // Restored because a recycled cell may have been the hidden last row before.
        view.setVisibility(View.VISIBLE);
        long attendeeId = cursor.getLong(0);
        String firstName = cursor.getString(1);
        String lastName = cursor.getString(2);
        String pictureUrl = cursor.getString(3);
        cursor.getString(4);
        ImageUtil.ImageRequest.createFromString((ImageView) view.findViewById(ResourceIds.attendeePicture), pictureUrl).setPlaceholderSpec(ViewUtil.PlaceholderType.ATTENDEE).load();
        ((TextView) view.findViewById(ResourceIds.attendeeName)).setText(firstName + " " + lastName);
        // Each bind installs a new listener that holds only the id.
        view.setOnClickListener(new AttendeeClickListener(attendeeId));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(LayoutIds.attendeeItem, viewGroup, false);
    }
}
