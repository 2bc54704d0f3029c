package timezone;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import kotlin.Pair;

/**
 * Turns the start and stop of an event into times of the device's own zone, as hybrid events
 * show them; a missing date stays null.
 */
public class ZonedRangeHelper {

    public Pair<ZonedDateTime, ZonedDateTime> toZonedRange(Date start, Date stop) {
        return new Pair<>(toZoned(start), toZoned(stop));
    }

    private static ZonedDateTime toZoned(Date date) {
        return date != null ? ZonedDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()) : null;
    }
}
