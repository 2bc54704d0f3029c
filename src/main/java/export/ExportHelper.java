/*
 * Builds a plain-text e-mail body from the favorites of each chosen tab and hands it to the e-mail
 * helper under the export title. A tab's object type selects the favorites store. Each of that
 * store's comma-separated serials is turned into a model of that table so its name can be read.
 * Tabs without favorites add nothing, and sessions also get their display time.
 */
package export;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import java.util.List;

import app.data2.AttendeeFavorites;
import app.data2.EventFavorites;
import app.data2.IndexFavoritesDao;
import app.data2.VenueFavorites;
import app.res.StringRes;
import app.util.AndroidUtils;
import app.util.ModelUtil;

import tabs.TabsModel;

/**
 * Sends the favorites of the chosen tabs by e-mail: each tab's name, then the names of its
 * favorite items (with the time for sessions).
 */
public final class ExportHelper {

    private ExportHelper() {
    }

    public static void export(Context context, List<TabsModel.TabItem> tabs) {
        // No context or no tabs means no e-mail at all; a non-empty list whose tabs all lack
        // favorites still sends an empty body.
        if (context == null || tabs.isEmpty()) {
            return;
        }
        StringBuilder body = new StringBuilder();
        for (TabsModel.TabItem tab : tabs) {
            String table = tab.getObjType();
            String serials = getFavoriteSerials(table);
            if (TextUtils.isEmpty(serials)) {
                continue;
            }
            body.append(tab.getName()).append("\n");
            for (String serial : serials.split(",")) {
                // Serials are trimmed before parsing, so "3, 7" reads as 3 and 7; a non-numeric
                // part throws NumberFormatException.
                DataObject item = ModelUtil.createModelForTable(table, Long.parseLong(serial.trim()));
                body.append(item.name());
                if (item instanceof Event) {
                    body.append(" - ").append(((Event) item).getDisplayTime());
                }
                body.append("\n");
            }
            // A blank line separates one tab's block from the next.
            body.append("\n");
        }
        AndroidUtils.sendEmail(context, null, context.getString(StringRes.exportTitle), body.toString(), null, null);
    }

    /**
     * The comma-separated serials of the favorites kept for the table, or "" for none.
     */
    private static String getFavoriteSerials(String table) {
        // Types other than these four yield "", so their tabs are skipped in the body.
        switch (table) {
            case "event":
                return TextUtils.join(",", EventFavorites.getFavoriteSerials());
            case "event_type":
                return IndexFavoritesDao.getActiveSerials();
            case "venue":
                return VenueFavorites.buildFavoriteSelection();
            case "attendee":
                return AttendeeFavorites.getColumnList();
            default:
                return "";
        }
    }
}
