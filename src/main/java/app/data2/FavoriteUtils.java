package app.data2;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.ModelSetup;

/**
 * Useful commands for sharing favorites
 */
public class FavoriteUtils {
	/**
	 * @param columnName the name of the column to query
	 * @return the column values for all favorites that are enabled
	 */
	protected static String queryColumnValues(String tableName, String columnName, String pidColumn, String activeColumn) {
		// The pid bound here is ModelSetup.getEventTitleOrEmpty(). Rows count when active is 1 or
		// above.
		Cursor c = DatabaseManager.getInstance().getWritableDatabase().query(tableName, new String[] { columnName }, pidColumn + " = ? AND " + activeColumn + " >= 1", new String[] {
				ModelSetup.getEventTitleOrEmpty()
		}, null, null, null);

		String result = FavoriteUtils.joinColumnValues(c);
		c.close();
		return result;
	}

	/**
	 * @param c the cursor to join to have the data
	 * @return the result to join
	 */
	public static String joinColumnValues(Cursor c) {
		// loop through and add in the values with a comma separated list
		StringBuilder sb = new StringBuilder();
		// Reads from the cursor's current position and leaves it open. Rows 12, 15, 20 give
		// "12,15,20", and an empty cursor gives "".
		while(c.moveToNext()) {
			if(sb.length() > 0) {
				sb.append(",");
			}

			sb.append(c.getString(0));
		}

		// get the string
		return sb.toString();
	}

	/**
	 * @param type the type to get
	 * @param serial the serial to get
	 * @return the active state of the item, or -1 for an unknown type
	 */
	public static int getItemCountForType(Context context, String type, long serial) {
		// Returns the stored favorite level rather than a count, or -1 for an unknown type. A null
		// type throws NullPointerException at the switch.
		switch(type) {
			case "event":
				return EventFavorites.getActiveState(serial);
			case "attendee":
				return AttendeeFavorites.getActiveValue(serial);
			case "event_type":
				return IndexFavoritesDao.getActiveState(serial);
			case "venue":
				return VenueFavorites.getVenueFavoriteActiveState(serial);
			default:
				return -1;
		}
	}
}
