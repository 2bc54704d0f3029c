package app.schedule.di;

import com.salesforce.dreamforce.R;

/**
 * Layout ids of the app's view bindings and list rows, as the generated R holds them.
 */
public final class AppLayouts {

    public static final int actionCard = R.layout.actionCard;
    public static final int actionCardCompact = R.layout.actionCardCompact;
    public static final int cardButton = R.layout.cardButton;
    public static final int item_section = R.layout.item_section;
    public static final int recyclerView = R.layout.recyclerView;
    public static final int todayCard = R.layout.todayCard;
    public static final int twoText = R.layout.twoText;
    public static final int textView = R.layout.textView;

    private AppLayouts() {
    }
}
