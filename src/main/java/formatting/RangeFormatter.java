package formatting;

import android.text.TextUtils;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import com.selbero.azimov.Controller;

import app.res.StringRes;

/**
 * Writes a range of zoned times as the lists show it, e.g. "Tue, Mar 5 9:00 AM – 10:30 AM PST".
 * A given "to be announced" text stands instead of the range; no start gives the no-date label.
 */
public class RangeFormatter {

    public String format(ZonedDateTime start, ZonedDateTime stop, String tbaString) {
        if (!TextUtils.isEmpty(tbaString)) {
            return tbaString;
        }
        if (start == null) {
            return Controller.getAppContext().getString(StringRes.noDateLabel);
        }
        String result = start.format(DateTimeFormatter.ofPattern("EEE, MMM d h:mm a", Locale.getDefault()));
        if (stop != null) {
            result += " – " + stop.format(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()));
        }
        return result + " " + start.format(DateTimeFormatter.ofPattern("z", Locale.getDefault()));
    }
}
