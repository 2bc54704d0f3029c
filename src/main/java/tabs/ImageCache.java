package tabs;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;

/**
 * The favorites tabs (or the notes screen's), read once from the configuration: all of them, or
 * those that show the given type codes, and whether a type has a tab at all.
 */
public final class ImageCache {

    private static final ImageCache INSTANCE = new ImageCache(false);
    private static final ImageCache NOTES = new ImageCache(true);

    private final boolean notes;
    private List<TabsModel.TabItem> tabs;

    private ImageCache(boolean notes) {
        this.notes = notes;
    }

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    /**
     * The notes screen's tabs (CONFIG_note_tabs), of style "note" where they name none.
     */
    public static ImageCache getNotesInstance() {
        return NOTES;
    }

    private synchronized List<TabsModel.TabItem> getTabs() {
        if (tabs == null) {
            tabs = notes ? TabsModel.parse(AppConfig.noteTabs(), "note") : TabsModel.parse(AppConfig.favTabs(), "fav");
        }
        return tabs;
    }

    private List<TabsModel.TabItem> getTabs(String[] types) {
        List<TabsModel.TabItem> matching = new ArrayList<>();
        for (TabsModel.TabItem tab : getTabs()) {
            if (tab.hasAnyType(types)) {
                matching.add(tab);
            }
        }
        return matching;
    }

    public int getTabCount(String[] types) {
        return getTabs(types).size();
    }

    public TabsModel.TabItem getTab(int position, String[] types) {
        return getTabs(types).get(position);
    }

    public String getTabTitle(int position, String[] types) {
        return getTab(position, types).getName();
    }

    public TabsModel.TabItem getTabAt(int position) {
        return getTabs().get(position);
    }

    /**
     * The index of the first tab of the given style, or -1.
     */
    public int indexOfType(String tabType) {
        List<TabsModel.TabItem> all = getTabs();
        for (int i = 0; !TextUtils.isEmpty(tabType) && i < all.size(); i++) {
            if (tabType.equals(all.get(i).getTabType())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether a favorites tab shows items of the given type code.
     */
    public boolean isSupported(String type) {
        return !TextUtils.isEmpty(type) && getTabCount(new String[]{type}) > 0;
    }
}
