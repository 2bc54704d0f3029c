/*
 * Base for live models that read from the shared encrypted database and load no fields;
 * getFieldValueOr reads one column of the row whose _id equals getVersion().
 */
package app.data2;

import com.selbero.azimov.model.DataObject;

import app.util.SqliteDb;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class LiveBaseModel extends DataObject {

	@Override
	public String getTableName() {
		return null;
	}

	protected LiveBaseModel() {

	}
	
	@Override
	protected void loadFields() {
		
	}

	public static SQLiteDatabase getDatabase3() {
		return DatabaseManager.getInstance().getWritableDatabase();
	}
	
	@Override
	public String getFieldValueOr(String fieldName, String ifNull) {
		return new SqliteDb(getDatabase3()).getStringQuery(getTableName(), fieldName, " _id = ?",
				new String[] { String.valueOf(getVersion()) }, null, null, null, ifNull);

	}
}
