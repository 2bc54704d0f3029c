/*
 * Holds the attendees of one meeting, identified by its serial. Attendees are read lazily from
 * SQLite on first access by joining meeting_attendee with meeting_attendee_links. saveAll writes
 * back every attendee held in memory together with its link row.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbero.azimov.model.MeetingAttendee;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import app.data2.DatabaseManager;
import app.util.DbUtils;

public class MeetingAttendees {
	private String meetingSerial = "-1";
	private List<MeetingAttendee> attendees	= new ArrayList<MeetingAttendee>();
	/**
	 * Guards loadAttendees so the query runs at most once per instance.
	 */
	private boolean loaded = false;

	public MeetingAttendees(String serial){
		this.meetingSerial = serial;
	}

	private void insertLink(MeetingAttendee attendee){
		ContentValues vals = new ContentValues();
		vals.put("attendee_serial", attendee.getSerial());
		vals.put("meeting_serial", meetingSerial);

		// On a constraint conflict the existing row is replaced instead of the insert failing.
		DatabaseManager.getInstance().getWritableDatabase().insertWithOnConflict("meeting_attendee_links", null, vals, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private void loadAttendees(){
		if(!loaded){
			// All AttendeeColumn names are selected, and the meeting serial is bound as a
			// parameter rather than concatenated.
			Cursor cursor = DatabaseManager.getInstance().getWritableDatabase().rawQuery("SELECT " +
							DbUtils.joinEnumNames(EnumSet.allOf(MeetingAttendee.AttendeeColumn.class)) +
							" FROM meeting_attendee" +
							" JOIN meeting_attendee_links on attendee_serial = " + MeetingAttendee.AttendeeColumn.serial +
							" WHERE meeting_serial = ?",
					new String[]{meetingSerial});

			while(cursor.moveToNext()){
				attendees.add(new MeetingAttendee(cursor));
			}

			cursor.close();
			loaded = true;
		}
	}

	public void addAttendee(MeetingAttendee attendee){
		// Loading first puts stored attendees ahead of the new one in the list.
		loadAttendees();
		attendees.add(attendee);
	}

	public String toDisplayString(){
		loadAttendees();

		StringBuilder builder = new StringBuilder();
		for(MeetingAttendee attendee : attendees){
			// Every name, the last included, ends with a newline.
			builder.append(attendee.getFirstName() + " " + attendee.getLastName());
			builder.append("\n");
		}

		return builder.toString();
	}

	public List<MeetingAttendee> getAttendees(){
		loadAttendees();
		// The internal list itself is returned, so changes made by the caller are also saved by
		// saveAll.
		return attendees;
	}

	public boolean hasAttendees(){
		// Does not call loadAttendees, so it reflects only what is already in memory.
		return !attendees.isEmpty();
	}

	public void saveAll(){
		// Stored attendees are saved again along with new ones, and each one gets a link row.
		for(MeetingAttendee attendee : this.attendees){
			attendee.save();
			insertLink(attendee);
		}
	}

}
