package tags;

/**
 * Holds a tag's id and display name as read-only strings; the constructor takes the id first, then
 * the name.
 */
public class Tag {
    private String name;
    private String id;

    public Tag(String id, String name) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
