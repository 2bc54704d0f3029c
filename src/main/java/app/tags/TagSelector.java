package app.tags;

import android.database.Cursor;

import androidx.loader.content.Loader;

import java.util.Collection;

import app.interfaces.NamedTag;

/**
 * The tags of one attendee that a screen picks from: the selection, a search over all tags, and
 * saving the selection.
 */
public interface TagSelector {

    Collection<NamedTag> getSelectedItems();

    void selectTag(NamedTag tag);

    void deselectTag(NamedTag tag);

    Loader<Cursor> searchTags(String text);

    void saveTags();

    void addListener(TagListener listener);

    void removeListener(TagListener listener);
}
