/*
 * Profile icon tile whose subtitle is the number of notes with content, written as decimal text.
 * ProfileIconItem resolves its icon from the my_profile_notes_circle drawable, and ProfileItem
 * loads its background from the my_profile_notes_bg theme key.
 */
package profile;

import android.content.Context;

import app.data2.NoteFavoritesDao;
import app.events2.Nav;
import app.fragments.MainTabsFragment;
import app.res.DrawableResIds;

/**
 * Always visible. Opens MainTabsFragment with the default login handling from ProfileItem.
 */
public class NotesItem extends ProfileIconItem {

	public NotesItem(String title) {
		super(title);
	}

	@Override
	public String getSubtitle(Context context) {
		return NoteFavoritesDao.countNotesWithContent() + "";
	}

	@Override
	public int getIconResId() {
		return DrawableResIds.profileNotes;
	}

	@Override
	public Nav getTarget() {
		return Nav.forClass(MainTabsFragment.class);
	}

	@Override
	public boolean isVisible(Context context) {
		return true;
	}

	@Override
	protected String getBackgroundName() {
		return "my_profile_notes_bg";
	}

	@Override
	protected String getIconResourceName() {
		return "my_profile_notes_circle";
	}

}
