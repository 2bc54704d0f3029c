/*
 * Models one game action for the home and detail screens, parsed recursively from JSON or restored
 * from a Parcel. Children are GameTab objects of the same kind, so the tree can be filtered by
 * visibility and compared as a whole. equals and hashCode cover every field, including the child
 * tree and user progress. GameFragment relies on this to tell changed actions from unchanged ones.
 */
package game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model class which contains information of the shown category for game home/detail screen.
 */
public class GameTab implements Parcelable {

    /**
     * Used by Android to restore instances, and by readTypedList to rebuild the children.
     */
    public static final Creator<GameTab> CREATOR = new Creator<GameTab>() {
        @Override
        public GameTab createFromParcel(Parcel in) {
            return new GameTab(in);
        }

        @Override
        public GameTab[] newArray(int size) {
            return new GameTab[size];
        }
    };

    private String label;
    private String desc;
    private String pictureUrl;
    /**
     * Holds the ActionType name derived from the key. It appears only in equality, hashing and the
     * parcel.
     */
    private String codeType;
    private Integer value;
    private Integer maxUses;
    /**
     * Presence of user progress decides the picture URL, whether usage text exists, and whether
     * sharing is offered.
     */
    private ProgressInfo user;
    /**
     * Starts as an empty list, so the parcel constructor can readTypedList into it.
     */
    private List<GameTab> children = new ArrayList<>();
    private Boolean visible;

    private String key;

    public GameTab() {
    }

    public GameTab(JSONObject data, String defaultPictureUrl) {
        label = data.optString("label");
        desc = data.optString("desc");
        // Visibility defaults to true when the field is absent.
        visible = data.optBoolean("visible", true);
        // null means the field is absent, which is distinct from a present 0. optInt yields 0 for
        // a value that is not numeric.
        value = data.has("value") ? data.optInt("value") : null;
        maxUses = data.has("max_uses") ? data.optInt("max_uses") : null;

        // resolve the type of item
        key = data.optString("key", "");
        try {
            // The key is upper-cased and matched against ActionType constants. Any key that
            // matches no constant gives IllegalArgumentException, and the type falls back to CODE.
            codeType = ActionType.valueOf(key.toUpperCase()).toString();
        } catch (IllegalArgumentException e) {
            // No such enum constant
            codeType = ActionType.CODE.toString();
        }

        if (data.has("user")) {
            user = new ProgressInfo(data.optJSONObject("user"));
        }

        // The action's own picture_url is used only when user progress exists; otherwise the
        // caller's default picture is used.
        if (user == null) {
            pictureUrl = defaultPictureUrl;
        } else {
            pictureUrl = data.optString("picture_url");
        }

        JSONArray childrenJson = data.optJSONArray("children");
        if (childrenJson != null) {
            // The list is replaced with one sized to the array. Entries that are not objects are
            // skipped, and each child gets the same default picture.
            children = new ArrayList<>(childrenJson.length());
            for (int i = 0; i < childrenJson.length(); i++) {
                JSONObject obj = childrenJson.optJSONObject(i);
                if (obj != null) {
                    children.add(new GameTab(obj, defaultPictureUrl));
                }
            }
        }
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    private GameTab(Parcel in) {
        label = in.readString();
        desc = in.readString();
        pictureUrl = in.readString();
        codeType = in.readString();
        value = (Integer) in.readValue(Integer.class.getClassLoader());
        maxUses = (Integer) in.readValue(Integer.class.getClassLoader());
        user = in.readParcelable(ProgressInfo.class.getClassLoader());
        in.readTypedList(children, GameTab.CREATOR);
        visible = (Boolean) in.readValue(Boolean.class.getClassLoader());
        key = in.readString();
    }

    public List<GameTab> getChildren() {
        return children;
    }

    /**
     * Returns null without user progress or when maxUses is 1. A count of 3 gives "3" when maxUses
     * is null or 0, and "3/5" when maxUses is 5.
     */
    public String getUsageText() {
        if (user != null && (maxUses == null || maxUses != 1)) {
            String text = user.getCount().toString();
            if (maxUses != null && maxUses > 1) {
                text = text + "/" + maxUses;
            }

            return text;
        }
        return null;
    }

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }

    public Integer getMaxUses() {
        return maxUses;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public Integer getValue() {
        return value;
    }

    public ProgressInfo getUser() {
        return user;
    }

    /**
     * Compares all ten fields, recursing through children via List.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof GameTab)) return false;

        GameTab gameTab = (GameTab) o;

        return Objects.equals(label, gameTab.label) &&
                Objects.equals(desc, gameTab.desc) &&
                Objects.equals(pictureUrl, gameTab.pictureUrl) &&
                Objects.equals(value, gameTab.value) &&
                Objects.equals(maxUses, gameTab.maxUses) &&
                Objects.equals(codeType, gameTab.codeType) &&
                Objects.equals(user, gameTab.user) &&
                Objects.equals(children, gameTab.children) &&
                Objects.equals(visible, gameTab.visible) &&
                Objects.equals(key, gameTab.key);
    }

    public boolean hasUser() {
        return user != null;
    }

    public Boolean isVisible() {
        return visible;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping the two consistent.
        return Objects.hash(label, desc, pictureUrl, value, maxUses, codeType, user, children, visible, key);
    }

    /**
     * Returns a new list holding only the children whose visible flag is true, in their original
     * order.
     */
    public ArrayList<GameTab> getVisibleChildren() {
        if (children == null) {
            return null;
        }

        ArrayList<GameTab> visible = new ArrayList<>(children.size());

        for (GameTab child : children) {
            if (child.isVisible()) {
                visible.add(child);
            }
        }

        return visible;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field. Value and maxUses use
     * writeValue so that null survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(desc);
        dest.writeString(pictureUrl);
        dest.writeString(codeType);
        dest.writeValue(value);
        dest.writeValue(maxUses);
        dest.writeParcelable(user, 0);
        dest.writeTypedList(children);
        dest.writeValue(visible);
        dest.writeString(key);
    }
}
