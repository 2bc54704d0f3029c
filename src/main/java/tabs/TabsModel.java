package tabs;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites screen's tabs as the event configures them (CONFIG_fav_tabs, and the notes screen's
 * CONFIG_note_tabs): one entry a tab with its name, style, type codes and table.
 */
public class TabsModel {

    /**
     * One tab: its name (tab_name), its style ("fav", "meeting", "friend", "note"), its type codes
     * ("e", "et", "v", "a", "m", comma-separated) and the table its items come from.
     */
    public static class TabItem {
        private final JSONObject json;
        private final String style;

        public TabItem(JSONObject json, String style) {
            this.json = json;
            this.style = style;
        }

        public String getName() {
            return json.optString("tab_name");
        }

        public String getTabType() {
            return json.optString("style", style);
        }

        public String[] getTypes() {
            String types = json.optString("type");
            return TextUtils.isEmpty(types) ? new String[0] : types.split("\\s*,\\s*");
        }

        public String getObjType() {
            return json.optString("sql_table");
        }

        public int getMaxDegree() {
            return json.optInt("max_degree", 0);
        }

        public boolean isForceLogin() {
            return json.optBoolean("force_login", false);
        }

        public String getEmptyTitle() {
            return json.optString("empty_title", null);
        }

        public String getEmptySubtitle() {
            return json.optString("empty_subtitle", null);
        }

        /**
         * True when no type codes are asked for, or when one of them is this tab's.
         */
        boolean hasAnyType(String[] types) {
            if (types == null || types.length == 0) {
                return true;
            }
            for (String mine : getTypes()) {
                for (String type : types) {
                    if (mine.equals(type)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * The tabs of the given config, of the given style where they name none; entries that are not
     * objects are skipped.
     */
    public static List<TabItem> parse(JSONArray config, String style) {
        List<TabItem> tabs = new ArrayList<>();
        for (int i = 0; config != null && i < config.length(); i++) {
            JSONObject json = config.optJSONObject(i);
            if (json != null) {
                tabs.add(new TabItem(json, style));
            }
        }
        return tabs;
    }
}
