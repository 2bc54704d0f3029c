/*
 * Reads and writes attendee tags. It builds a cursor loader listing the attendees linked to a tag.
 * It collects an attendee's tags from attendee_tag_links and, for the current user only, from the
 * local sync tag store. It saves tags through SyncTagStore.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import app.events2.TagItem;
import androidx.loader.content.Loader;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import com.selbero.azimov.Controller;
import com.selbero.azimov.services.AttendeeService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import app.interfaces.NamedTag;
import app.db.DatabaseProvider;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Tag repository for attendee tags
 */
public class AttendeeTagRepository {

	/**
	 * With no open database an empty loader is returned; otherwise the tag serial is bound as a
	 * string argument.
	 */
	public Loader<Cursor> createTagQuery(NamedTag tag) {
		Context ctx = Controller.getAppContext();
		SQLiteDatabase database = DatabaseProvider.getDatabase();
		if (database == null) {
			return SqlCursorLoader.createEmpty(ctx);
		}
		SqlQuery q = new SqlQuery();
		q.appendSql("SELECT attendee FROM attendee_tag_links WHERE tag = ?");
		q.addArg("" + tag.getSerial());
		return new SqlCursorLoader(ctx, q, database);
	}

	/**
	 * The result is a set, so a tag found in both the sync store and the links table is kept once,
	 * as NamedTag's equals and hashCode decide; every linked tag is marked selected.
	 */
	public Collection<NamedTag> getTagsForAttendee(String attendeeId) {
		Set<NamedTag> tags = new HashSet<>();
		this.addSharedTags(attendeeId, tags);
		SQLiteDatabase db = DatabaseProvider.getDatabase();
		if(db !=null) {
			Cursor c = db.query("attendee_tag_links", new String[]{"tag"}, "attendee = ? ",  new String[]{attendeeId}, null, null, null);
			try {
				while (c.moveToNext()) {
					String t = c.getString(0);
					NamedTag item = new TagItem(t);
					item.setSelected(true);
					tags.add(item);
				}
			} catch (Throwable error) {
				try {
					c.close();
				} catch (Throwable closeError) {
					error.addSuppressed(closeError);
				}
				throw error;
			}
			c.close();
		}
		return tags;
	}

	/**
	 * Shared tags are added only when attendeeId equals the current attendee id as a decimal
	 * string, e.g. "42" against 42.
	 */
	protected void addSharedTags(String attendeeId, Set<NamedTag> into) {
		String toId = Long.toString(AttendeeService.getInstance().getAttendeeId());
		boolean shareTagsMyDatabase = attendeeId.equals(toId);
		if (shareTagsMyDatabase) {
			SyncTagStore store = new SyncTagStore();
			into.addAll(store.getTags());
		}
	}

	public void saveTags(Collection<NamedTag> tags) {
		SyncTagStore store = new SyncTagStore();
		for (NamedTag tag : tags) {
			store.saveTag(tag);
		}
	}

}
