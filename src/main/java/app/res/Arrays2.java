package app.res;

import com.salesforce.dreamforce.R;

/**
 * Array ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class Arrays2 {

    public static final int reminder_labels = R.array.reminder_labels;
    public static final int reminder_values = R.array.reminder_values;
}
