package usermodel;

/**
 * A role of the signed-in user: its name (code) and value.
 */
public class ListItem {
    private final String name;
    private final String value;

    public ListItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
