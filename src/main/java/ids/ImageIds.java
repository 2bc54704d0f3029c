package ids;

import com.salesforce.dreamforce.R;

/**
 * Drawable ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class ImageIds {

    public static final int photoplaceholder_normal = R.drawable.photoplaceholder_normal;

    private ImageIds() {
    }
}
