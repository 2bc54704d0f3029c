package fields;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Builds the create-account form's fields from their configuration: an array of objects with "key", "type" (a
 * FieldType name), "hint", "confirm_hint", "max_length" and "matching_field". Entries of an unknown type are left
 * out.
 */
public class FormFieldBuilder {

    public ArrayList<FormField> build(JSONArray config) {
        ArrayList<FormField> fields = new ArrayList<>();
        if (config == null) {
            return fields;
        }
        for (int i = 0; i < config.length(); i++) {
            JSONObject json = config.optJSONObject(i);
            Field.FieldType type = json == null ? null : parseType(json.optString("type"));
            if (type != null) {
                fields.add(new FormField(
                        json.optString("key"),
                        type,
                        json.optString("hint"),
                        json.optString("confirm_hint", null),
                        json.optInt("max_length", 0),
                        json.optString("matching_field", null)));
            }
        }
        return fields;
    }

    private static Field.FieldType parseType(String name) {
        for (Field.FieldType type : Field.FieldType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
