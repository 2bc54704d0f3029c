package player;

import android.content.Context;
import android.net.Uri;

/**
 * Interface for a custom player factory
 */
public interface PlayerFactory {
    /**
     * The type selects the content kind. The default factory streams only type 0.
     */
    Player create(Context context, Uri uri, int type);
}
