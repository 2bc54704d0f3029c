package ids;

import com.salesforce.dreamforce.R;

/**
 * Colour ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class ColorIds {

    public static final int placeholderBackground = R.color.placeholderBackground;
    public static final int tile_phrase_background = R.color.tile_phrase_background;
    public static final int tile_phrase_text = R.color.tile_phrase_text;
    public static final int tile_placeholder = R.color.tile_placeholder;

    private ColorIds() {
    }
}
