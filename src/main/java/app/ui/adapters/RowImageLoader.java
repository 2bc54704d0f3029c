package app.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.util.ImageUtil;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the images of list rows. A recycled row that shows the same item's image again keeps it
 * instead of loading it once more, so scrolling does not make images flicker.
 */
public class RowImageLoader {

    /** What each image view was last given: the row's id and the image's URL. */
    private final Map<ImageView, String> shown = new WeakHashMap<>();
    private boolean newRow = true;

    /**
     * Called as a row is bound, before its images are loaded.
     */
    public void reset() {
    }

    /**
     * Called once a row is built or rebound; the view given is the recycled one, null for a new row.
     */
    public void onRowView(View convertView) {
        newRow = false;
    }

    /**
     * Called when a new row view is created, which holds no image yet.
     */
    public void onNewView() {
        newRow = true;
    }

    public void load(long id, ImageView imageView, String url, Drawable placeholder) {
        String key = id + "|" + url;
        if (!newRow && key.equals(shown.get(imageView))) {
            return;
        }
        shown.put(imageView, key);
        if (url == null || url.isEmpty()) {
            imageView.setImageDrawable(placeholder);
            return;
        }
        ImageUtil.ImageRequest.createFromString(imageView, url).setPlaceholder(placeholder).load();
    }
}
