/*
 * Holds one form field's fixed description and its changeable entered value, exposing both through
 * the Field interface. The CREATOR and the Parcel constructor rebuild it from the same sequence
 * that writeToParcel produces, so the field survives being passed through a Bundle.
 */
package fields;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One field of the create-account form as the configuration describes it, with the value entered; it is kept across
 * a screen's recreation as a Parcelable.
 */
public class FormField implements Field<Object>, Parcelable {

    /**
     * Android looks up this static field by name to unparcel the class; newArray serves typed
     * arrays.
     */
    public static final Creator<FormField> CREATOR = new Creator<FormField>() {
        @Override
        public FormField createFromParcel(Parcel in) {
            return new FormField(in);
        }

        @Override
        public FormField[] newArray(int size) {
            return new FormField[size];
        }
    };

    private final String key;
    private final FieldType type;
    private final String hint;
    private final String confirmHint;
    private final int maxLength;
    private final String matchingFieldKey;
    private Object value;

    public FormField(String key, FieldType type, String hint, String confirmHint, int maxLength,
                     String matchingFieldKey) {
        this.key = key;
        this.type = type;
        this.hint = hint;
        this.confirmHint = confirmHint;
        this.maxLength = maxLength;
        this.matchingFieldKey = matchingFieldKey;
    }

    /**
     * Reads must match writeToParcel's order exactly (key, type name, hint, confirm hint, max
     * length, matching key, value); a change to one needs the same change to the other.
     */
    protected FormField(Parcel in) {
        key = in.readString();
        // The type travels as its enum name; valueOf throws for a name that is not a FieldType.
        type = FieldType.valueOf(in.readString());
        hint = in.readString();
        confirmHint = in.readString();
        maxLength = in.readInt();
        matchingFieldKey = in.readString();
        // The value goes through writeValue, so it must be a type Parcel can write, such as a
        // String, Integer or Boolean; this class's loader resolves any class it names.
        value = in.readValue(FormField.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        // type must be non-null when parceling, since name() is called on it.
        dest.writeString(type.name());
        dest.writeString(hint);
        dest.writeString(confirmHint);
        dest.writeInt(maxLength);
        dest.writeString(matchingFieldKey);
        dest.writeValue(value);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public FieldType getType() {
        return type;
    }

    @Override
    public String getHint() {
        return hint;
    }

    @Override
    public String getConfirmHint() {
        return confirmHint;
    }

    @Override
    public int getMaxLength() {
        return maxLength;
    }

    @Override
    public String getMatchingFieldKey() {
        return matchingFieldKey;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        // The only member that changes after construction; the parcel carries it along with the
        // description.
        this.value = value;
    }
}
