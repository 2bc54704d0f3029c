package app.util;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeService;
import app.items.DetailsItem;

/**
 * Class for status utilities
 */
public class StatusUtil {

    /**
     * Checks if an item is the current attendee.
     *
     * @param dataObject to check against the current attendee
     * @return true if so
     */
    public static boolean isCurrentAttendee(DataObject dataObject) {
        // Only attendee objects can match; any other type returns false before the cast.
        boolean isAttendee = dataObject.isType("attendee");
        if (isAttendee) {
            Attendee attendee = (Attendee) dataObject;

            long currentUserId = AttendeeService.getInstance().getAttendeeId();
            return attendee.getVersion() == currentUserId;
        }
        return false;
    }

    /**
     * Checks if the status is visible or hidden.
     *
     * @param detailsItem to check visibility
     * @return true if so
     */
    public static boolean isVisibleOrHidden(DetailsItem detailsItem) {
        // Only VISIBLE and HIDDEN count; every other status, including one added later, returns
        // false.
        switch (detailsItem.getStatus()) {
            case VISIBLE:
                return true;
            case HIDDEN:
                return true;
        }
        return false;
    }
}
