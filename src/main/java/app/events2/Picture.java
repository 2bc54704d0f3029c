package app.events2;

import org.json.JSONObject;

/**
 * A picture attached to a wall message, as the server sends it: a JSON object with its "url".
 */
public class Picture {

    private final JSONObject json;

    public Picture(JSONObject json) {
        this.json = json;
    }

    public String getUrl() {
        return json.optString("url", "");
    }

    public JSONObject toJson() {
        return json;
    }
}
