/*
 * Picks the GameTab2 subclass for a JSON tab by its "type" field.
 */
package game;

import org.json.JSONException;
import org.json.JSONObject;

public class TabFactory {
    public static GameTab2 parse(JSONObject json) throws JSONException {
        // getString throws JSONException when "type" is missing.
        String type = json.getString("type");
        switch (type) {
            case "actions":
                return new ActionsTab(json);
            case "my_network":
                return new NetworkTab(json);
            case "my_code":
                return new CodeTab(json);
            default:
                // Unknown types yield null, so callers must skip or handle null tabs.
                return null;
        }
    }
}
