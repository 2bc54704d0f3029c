/*
 * Turns an absolute millisecond timestamp into relative text, either a count of minutes, hours or
 * days measured from a fixed base time, or a formatted date once the distance reaches a chosen
 * limit unit. format subtracts the base time. pickUnit then chooses the largest unit that fits
 * more than once, countIn divides by that unit, and formatQuantity builds the localized plural
 * text with a before or after marker. Instances are built through the nested Builder.
 */
package com.selbero.azimov.builders;

import com.selbero.azimov.Controller;

import app.util.ArrayUtils;

import app.res.PluralRes;
import app.res.StringRes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RelativeDateFormatter {
	private RelativeUnit units[];
	private RelativeUnit limit;
	/**
	 * Used only when pickUnit returns TIMESTAMP; a format given to the Builder replaces it only
	 * when non-null.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
			Locale.US);
	private long baseTime = 0;

	public static class Builder {
		private RelativeUnit units[];
		private RelativeUnit limit;
		private long baseTime;
		private DateFormat dateFormat;

		public RelativeDateFormatter build() {
			return new RelativeDateFormatter(this);
		}

		public Builder setLimit(RelativeUnit limit) {
			this.limit = limit;
			return this;
		}

		public Builder setBaseTime(long now) {
			baseTime = now;
			return this;
		}

		public Builder setDateFormat(DateFormat dateFormat) {
			this.dateFormat = dateFormat;
			return this;
		}
	}

	RelativeDateFormatter(Builder builder) {
		units = builder.units;
		limit = builder.limit;
		if (builder.dateFormat != null) {
			dateFormat = builder.dateFormat;
		}
		baseTime = builder.baseTime;

		// The default scan order is the enum's declaration order, from smallest to largest unit,
		// and pickUnit relies on that order.
		if (units == null) {
			units = RelativeUnit.values();
		}
	}

	/**
	 * The signed value picks the plural form and the marker, while the absolute value fills in the
	 * number. Negative counts (times before the base) get the prefix, other counts get the suffix,
	 * and NOW gets neither.
	 */
	private String formatQuantity(int value, RelativeUnit unit) {
		String text = Controller
				.getResourceContext()
				.getResources()
				.getQuantityString(unit.pluralString, value, value < 0 ? -value : value);

		if (unit != RelativeUnit.NOW) {
			if (value < 0) {
				text = Controller.getResourceContext().getString(StringRes.negativePrefix) + " "
						+ text;
			} else {
				text = text + " " + Controller.getResourceContext().getString(StringRes.positiveSuffix);
			}
		}
		return text;
	}

	private String formatTimestamp(long timestamp) {
		return dateFormat.format(new Date(timestamp));
	}

	private RelativeUnit pickUnit(long timeInMillis) {
		timeInMillis = timeInMillis < 0 ? -timeInMillis : timeInMillis;

		// Should we display an absolute date?
		if (timeInMillis >= limit.timeInMillis) {
			return RelativeUnit.TIMESTAMP;
		}

		RelativeUnit unit = RelativeUnit.NOW;
		// The order is reversed only for a zero distance, and either order then ends at NOW.
		final RelativeUnit units[] = timeInMillis > 0 ? this.units : ArrayUtils.reverse(this.units);

		for (RelativeUnit check : units) {

			// If the unit is NOW or TIMESTAMP then skip it. Those units are
			// used
			// as limits rather than displayed.
			if (check == RelativeUnit.NOW || check == RelativeUnit.TIMESTAMP) {
				continue;
			}

			// Whole number of this unit; if it is at most 1 the previous
			// unit is used.
			float val = timeInMillis / check.timeInMillis;
			// Long division happens before the float conversion. For example, 5,400,000 ms is 90
			// minutes (kept) but only 1 hour (stop), so MINUTES is returned with a count of 90;
			// anything under two minutes gives NOW.
			if (val <= 1.0f) {
				return unit;
			}

			unit = check;
		}
		return unit;
	}

	private long countIn(long timeInMillis, RelativeUnit unit) {
		if (unit == null) {
			return -1;
		}
		// NOW has a zero length, so it is answered here instead of dividing by zero.
		if (unit == RelativeUnit.NOW) {
			return 0;
		} else {
			return timeInMillis / unit.timeInMillis;
		}
	}

	public String format(long timestamp) {
		final long timeInMillis = timestamp - baseTime;
		RelativeUnit unit = pickUnit(timeInMillis);
		if (unit != RelativeUnit.TIMESTAMP) {
			final int count = (int) countIn(timeInMillis, unit);

			return formatQuantity(count, unit);
		} else {
			// Format the time
			return formatTimestamp(timestamp);
		}
	}

	public enum RelativeUnit {
		NOW(0, PluralRes.now),
		MINUTES(60000, PluralRes.minutes),
		HOURS(60000 * 60, PluralRes.hours),
		DAYS(60000 * 60 * 24, PluralRes.days),
		TIMESTAMP(-1, -1);

		private final long timeInMillis;
		private final int pluralString;

		private RelativeUnit(long timeInMillis, int pluralString) {
			this.timeInMillis = timeInMillis;
			this.pluralString = pluralString;
		}
	}
}
