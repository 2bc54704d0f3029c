package app.data2;

import com.selbero.azimov.model.DataObject;

import java.util.Date;

/**
 * Wraps a {@link DataObject} together with a date and a list position.
 */
public class TimedItem<T extends DataObject> {

	/** date of the item */
	public final Date date;

	/** the wrapped item */
	public final T item;

	/** position in the list */
	public final int position;

	/**
	 * Constructor
	 * 
	 * @param date
	 *            the date of the item or null for 'now'.
	 * @param item
	 *            the wrapped item.
	 * @param position
	 *            position in the list
	 */
	public TimedItem(Date date, T item, int position) {
		// A null date is replaced by the time this wrapper is created.
		this.date = date == null ? new Date() : date;
		this.item = item;
		this.position = position;
	}
}
