/*
 * Builds a list header showing a date formatted by DateUtil.formatTimeZoneDate with side padding,
 * and returns that date through getDate.
 */
package app.events2;

import android.content.Context;
import android.view.View;

import com.selbero.azimov.Controller;

import app.util.AndroidUtils;
import app.util.DateUtil;
import app.util.ViewUtil;

import java.util.Date;

import app.interfaces.ListItem2;

public class DateHeaderItem implements ListItem2 {
    /**
     * Five dp converted to pixels once, when the item is created.
     */
    private int padding = AndroidUtils.dipToPixels(5);
    private Date date;

	public DateHeaderItem(Date date) {
		this.date = date;
	}

	@Override
	public View getView(View convertView) {
		// A new header view is built on every call; convertView only supplies a Context, and the
		// application context is used when it is null.
		Context ctx = convertView != null ? convertView.getContext() : Controller.getAppContext();
        String title = DateUtil.formatTimeZoneDate(date);

        return ViewUtil.HeaderBuilder.create(ctx, title).setSidePadding(padding).build();
	}

	@Override
	public Date getDate() {
		return date;
	}
}
