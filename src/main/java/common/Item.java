package common;

import java.util.Date;

/**
 * An entry of the social feed, a message or a comment, as it is posted to the feed's API.
 */
public interface Item {

    String getUuid();

    /**
     * The text of the entry.
     */
    String getSummary();

    Date getTimestamp();
}
