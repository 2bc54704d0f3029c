package lanbemex;

/**
 * Dimension ids of the indoor map's views, as the generated R holds them.
 */
public final class TelroLinDimens {

    public static final int buttonTextSize = R.dimen.lanbemex_button_text_size;
    public static final int popupMaxHeight = R.dimen.lanbemex_popup_max_height;
    public static final int popupOffset = R.dimen.lanbemex_popup_offset;
}
