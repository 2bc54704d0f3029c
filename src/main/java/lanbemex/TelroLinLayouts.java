package lanbemex;

/**
 * Layout ids of the indoor map's views, as the generated R holds them.
 */
public final class TelroLinLayouts {

    public static final int emptyLayout = R.layout.emptyLayout;
    public static final int levelItemLayout = R.layout.lanbemex_level_item;
    public static final int popupLayout = R.layout.lanbemex_level_popup;
    public static final int selectorLayout = R.layout.lanbemex_level_selector;
    public static final int venueInfoLayout = R.layout.lanbemex_venue_info;
}
