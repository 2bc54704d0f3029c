/*
 * Tag identified by a serial, whose name is loaded lazily from the tag table the first time a
 * getter, setSelected or toString is used. The serial "-1" marks a tag without a row. Loading is
 * skipped for it, and a load that finds no database or no row sets it.
 */
package app.events2;

import android.database.Cursor;

import app.interfaces.NamedTag;

import app.db.DatabaseProvider;

import net.sqlcipher.database.SQLiteDatabase;

public class TagItem implements NamedTag {
	private static final String[] tagColumns = new String[]{"serial", "tag"};
	private String name;
	private boolean selected, loaded;
	private String serial;

	public TagItem(String serial) {
		name = "";
		this.serial = serial;
	}

	private void loadTag(String whereClause, String[] whereArgs) {
		// Set before querying, so a missing database or row leaves serial at "-1"; a found row
		// restores it from the row.
		serial = "-1";
		SQLiteDatabase db = DatabaseProvider.getDatabase();

		if (db == null) { return; }

		Cursor cursor = db.query("tag", tagColumns, whereClause, whereArgs, null, null, null);

		try {
			if (cursor.moveToNext()) {
				name = cursor.getString(1);
				serial = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
	}

	private void ensureLoaded() {
		if (!serial.equals("-1") && !loaded) {
			// loaded is set before the query, so an empty or failed load is not retried.
			loaded = true;
			loadTag("serial = ?", new String[]{serial});
		}
	}

	@Override
	public boolean isSelected() {
		ensureLoaded();
		return selected;
	}

	@Override
	public String getSerial() {
		ensureLoaded();
		return serial;
	}

	@Override
	public void setSelected(boolean v) {
		ensureLoaded();
		selected = v;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) { return true; }

		if (o == null || TagItem.class != o.getClass()) { return false; }

		TagItem tagItem = (TagItem) o;

		// Compares the serial field directly without loading, as hashCode does.
		if (!serial.equals(tagItem.serial)) { return false; }

		return true;
	}

	@Override
	public String getName() {
		ensureLoaded();
		return name;
	}

	@Override
	public int hashCode() {
		return serial.hashCode();
	}

	@Override
	public String toString() {
		ensureLoaded();
		return name;
	}
}
