package app.interfaces;

import android.view.View;

import java.util.Date;

/**
 * A row of a date-sorted list (calendar, favorites) that makes its own view.
 */
public interface ListItem2 {
    View getView(View convertView);

    Date getDate();
}
