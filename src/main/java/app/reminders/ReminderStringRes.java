package app.reminders;

import com.salesforce.dreamforce.R;

/**
 * String ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class ReminderStringRes {

    public static final int app_url_scheme = R.string.app_url_scheme;

    private ReminderStringRes() {
    }
}
