package ids;

/**
 * Collects view resource ids as int constants for other code to reference. Two blank finals get
 * literal values in the static block. The rest copy fields of a generated R id class. Four of
 * those constants carry names that differ from the R fields they read: empty_title, empty_message,
 * empty_image and empty_button map to the emptyView fields. Searches by either name must account
 * for this.
 */
public final class ViewIds {

    public static final int firstId;


    public static final int secondId;

    static {
        firstId = 2131361815;
        secondId = 2131361833;

    }
    public static final int tile_picture = com.salesforce.dreamforce.R.id.tile_picture;
    public static final int tile_time = com.salesforce.dreamforce.R.id.tile_time;
    public static final int tile_title = com.salesforce.dreamforce.R.id.tile_title;
    public static final int tile_subtitle = com.salesforce.dreamforce.R.id.tile_subtitle;
    public static final int tile_venue = com.salesforce.dreamforce.R.id.tile_venue;
    public static final int tile_phrase = com.salesforce.dreamforce.R.id.tile_phrase;
    public static final int tile_favorite = com.salesforce.dreamforce.R.id.tile_favorite;
    public static final int tile_background = com.salesforce.dreamforce.R.id.tile_background;
    public static final int calendarThumbnailURL = com.salesforce.dreamforce.R.id.calendarThumbnailURL;
    public static final int calendarWebAddress = com.salesforce.dreamforce.R.id.calendarWebAddress;
    public static final int calendarSort1 = com.salesforce.dreamforce.R.id.calendarSort1;
    public static final int calendarThumbnail = com.salesforce.dreamforce.R.id.calendarThumbnail;
    public static final int calendarRow = com.salesforce.dreamforce.R.id.calendarRow;
    public static final int calendarToolbar = com.salesforce.dreamforce.R.id.calendarToolbar;
    public static final int calendarSort2 = com.salesforce.dreamforce.R.id.calendarSort2;
    public static final int calendarTableView = com.salesforce.dreamforce.R.id.calendarTableView;
    /**
     * The constant name and the R field name differ here and in the next three lines, so code
     * using empty_title resolves to emptyViewTitle.
     */
    public static final int empty_title = com.salesforce.dreamforce.R.id.emptyViewTitle;
    public static final int empty_message = com.salesforce.dreamforce.R.id.emptyViewMessage;
    public static final int empty_image = com.salesforce.dreamforce.R.id.emptyViewImage;
    public static final int empty_button = com.salesforce.dreamforce.R.id.emptyViewAction;
}
