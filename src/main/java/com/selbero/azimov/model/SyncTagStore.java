/*
 * Keeps tags in the local sync_tags table with an active flag and a synced flag. saveTag writes a
 * tag as not yet synced, markSynced flags rows as synced, and getTags reads them back as NamedTag
 * items.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import app.data2.DatabaseManager;
import app.events2.TagItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.interfaces.NamedTag;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stores sync tags locally
 */
public class SyncTagStore {

	private SQLiteDatabase openDatabase() {
		return DatabaseManager.getInstance().getWritableDatabase();
	}

	public Collection<NamedTag> getTags() {
		SQLiteDatabase db = this.openDatabase();
		Cursor cursor;
		cursor = db.query("sync_tags", new String[]{"active", "serial"}, null, null, null, null, null);
		List<NamedTag> tags = new ArrayList();

		while(cursor.moveToNext()) {
			NamedTag item = new TagItem(cursor.getString(1));
			// Only an active value of 1 counts as selected.
			item.setSelected(cursor.getInt(0) == 1);
			tags.add(item);
		}

		cursor.close();
		return tags;
	}

	public void markSynced(String serials) {
		ContentValues values = new ContentValues();
		values.put("synced", 1);
		SQLiteDatabase db = this.openDatabase();
		// serials is placed into the IN list as written, so it must be a comma-separated list.
		db.update("sync_tags", values, "serial in (" + serials + ")", null);
	}

	public void saveTag(NamedTag tag) {
		ContentValues values = new ContentValues();
		values.put("active", tag.isSelected());
		values.put("serial", tag.getSerial());
		// Each save resets synced to 0, so a changed tag counts as not yet synced until markSynced
		// runs for it.
		values.put("synced", 0);
		SQLiteDatabase db = this.openDatabase();
		db.insertWithOnConflict("sync_tags", (String)null, values, 5);
	}

}
