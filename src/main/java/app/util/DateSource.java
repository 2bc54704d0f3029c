package app.util;

import java.util.Date;

/**
 * RelativeDateFormatter reads the current time through this rather than directly.
 */
public interface DateSource {
    /**
     * Return the date.
     */
    Date getDate();
}
