package lanbemex;

/**
 * Drawable ids of the indoor map's empty states, as the generated R holds them.
 */
public final class TelroLinDrawables {

    public static final int emptyIcon = R.drawable.art_empty_state_icon;
    public static final int errorIcon = R.drawable.art_venue_map_icon;
    public static final int genericIcon = R.drawable.art_empty_icon;
    public static final int networkIcon = R.drawable.art_network_icon;
}
