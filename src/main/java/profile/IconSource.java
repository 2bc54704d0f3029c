package profile;

import android.graphics.drawable.Drawable;

import items.ListItem;

/**
 * A list item that also provides its own drawable icon for the tile.
 */
public interface IconSource extends ListItem {

	public Drawable getIcon();

}
