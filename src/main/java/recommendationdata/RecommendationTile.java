package recommendationdata;

import com.selbero.azimov.model.AttendeeTagRepository;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import app.interfaces.NamedTag;
import recommendations.ContentItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One tile of the recommendations screen: a recommended item, the kind of tile that shows it and
 * the share of its row that it takes (weight).
 */
public class RecommendationTile {

    /** The kinds of tile. */
    public enum Type {
        /** A picture tile of a session or other item. */
        TILE,
        /** An attendee with the tags that matched. */
        TAG,
        /** A full-width cell of a list of one object type. */
        CELL,
        DEFAULT
    }

    protected final ContentItem item;
    private final Type type;
    private final int weight;
    private DataObject model;

    public RecommendationTile(ContentItem item, Type type, int weight) {
        this.item = item;
        this.type = type;
        this.weight = weight;
    }

    public Type getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    public String getId() {
        return item.getId();
    }

    public String getTitle() {
        return item.getTitle();
    }

    public String getImageUrl() {
        return item.getImageUrl();
    }

    /** The recommended object (a session, attendee...), read once from its type code and serial. */
    public DataObject getModel() {
        if (model == null) {
            long serial;
            try {
                serial = Long.parseLong(item.getId());
            } catch (NumberFormatException e) {
                serial = -1;
            }
            model = DataObject.createFromCode(item.getType(), serial);
            if (model == null) {
                // an unknown type code: shown as a session
                model = new Event(serial);
            }
        }
        return model;
    }

    public DataObject getDataObject() {
        return getModel();
    }

    /** The serials of the attendee's tags (none for other objects). */
    public Collection<String> getTags() {
        List<String> tags = new ArrayList<>();
        if ("a".equals(item.getType())) {
            for (NamedTag tag : new AttendeeTagRepository().getTagsForAttendee(item.getId())) {
                tags.add(tag.getSerial());
            }
        }
        return tags;
    }
}
