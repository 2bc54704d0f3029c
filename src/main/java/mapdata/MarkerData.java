package mapdata;

/**
 * What a map marker tells: its title and subtitle.
 */
public class MarkerData {

    private final String title;
    private final String subtitle;

    public MarkerData(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
