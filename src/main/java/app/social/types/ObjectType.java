/*
 * Maps short type codes to object kinds, and each kind to a data object built from a numeric
 * serial and to a table name. getFromShortType turns "e", "v", "a" and "et" into their kinds and
 * anything else into INVALID. INDEX is never produced by it, but it shares EVENT_TYPE's object
 * class and table.
 */
package app.social.types;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

/**
 * Type of a linked data object, identified by its short type code ("a", "e", "v", "et")
 */
public enum ObjectType {
    VENUE,
    ATTENDEE,
    EVENT,
    INVALID,
    INDEX,
    EVENT_TYPE;

    /**
     * A null code throws NullPointerException, as switching on a null String does.
     */
    public static ObjectType getFromShortType(String objectShortType) {
        switch (objectShortType) {
            case "e":
                return EVENT;
            case "v":
                return VENUE;
            case "a":
                return ATTENDEE;
            case "et":
                return EVENT_TYPE;
        }
        return INVALID;
    }

    /**
     * Convert current type/serial to concrete data object
     *
     * @param serial numeric serial of the object
     * @return concrete data object or null
     */
    public DataObject getDataObjectFromSerial(String serial) {
        DataObject result = null;
        // A non-numeric serial throws NumberFormatException. INVALID yields null.
        long serialValue = Long.parseLong(serial);
        switch (this) {
            case VENUE:
                result = new Venue(serialValue);
                break;
            case EVENT:
                result = new Event(serialValue);
                break;
            case ATTENDEE:
                result = new Attendee(serialValue);
                break;
            case INDEX:
            case EVENT_TYPE:
                result = new EventType(serialValue);
                break;
        }

        return result;
    }

    public String getTableName(){
        // INVALID keeps this empty name.
        String tableName = "";
        switch (this) {
            case VENUE:
                tableName = "venue";
                break;
            case EVENT:
                tableName = "event";
                break;
            case ATTENDEE:
                tableName = "attendee";
                break;
            case INDEX:
            case EVENT_TYPE:
                tableName = "event_type";
                break;
        }
        return tableName;
    }
}
