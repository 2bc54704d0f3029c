package profile;

import android.graphics.drawable.Drawable;

import app.items.ListItem;

/**
 * A list item that also provides its own drawable icon for the tile.
 */
public interface IconSource extends ListItem {

	public Drawable getIcon();

	/** Items with an icon show as icon tiles. */
	@Override
	default boolean isTile() {
		return true;
	}

}
